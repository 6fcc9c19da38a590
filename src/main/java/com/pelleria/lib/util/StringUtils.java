/*
 * String checks and TextView helpers that treat null, empty and the literal text "null" all as
 * missing, plus regex validators, toasts and an array join.
 */
package com.pelleria.lib.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isNotNull(String value) {
        return value != null && !"".equals(value) && !"null".equals(value);
    }

    public static boolean isNotNullSetText(String value, TextView tv) {
        if (value == null || "".equals(value) || "null".equals(value) || tv == null) {
            return false;
        }
        tv.setText(value);
        return true;
    }

    /**
     * A missing value hides tv with GONE (8); a present value makes it VISIBLE (0) and sets the
     * text.
     */
    public static boolean isNotNullSetTextSetVisibility(String value, TextView tv) {
        if (value == null || "".equals(value) || "null".equals(value) || tv == null) {
            if (tv != null) {
                tv.setVisibility(8);
            }
            return false;
        }
        tv.setVisibility(0);
        tv.setText(value);
        return true;
    }

    /**
     * Same as above, but view follows tv's visibility; a null view is left alone.
     */
    public static boolean isNotNullSetTextSetVisibility(String value, TextView tv, View view) {
        if (value == null || "".equals(value) || "null".equals(value) || tv == null) {
            if (tv != null) {
                tv.setVisibility(8);
            }
            if (view != null) {
                view.setVisibility(8);
            }
            return false;
        }
        if (view != null) {
            view.setVisibility(0);
        }
        tv.setVisibility(0);
        tv.setText(value);
        return true;
    }

    public static boolean matchUser(String user) {
        return Pattern.compile("").matcher(user).matches();
    }

    public static boolean matchPassword(String password) {
        // Whole-string match of 6 to 16 ASCII letters or digits, so abc12 fails and abc123 passes.
        return Pattern.compile("[A-Za-z0-9]{6,16}").matcher(password).matches();
    }

    public static boolean isNumber(String str) {
        // The star lets an empty string count as a number.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static boolean matchPhone(String phone) {
        // Exactly 11 digits beginning with 1.
        return Pattern.compile("1[0-9]{10}").matcher(phone).matches();
    }

    public static boolean matchEmail(String email) {
        return Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+").matcher(email).matches();
    }

    public static void makeText(Context ctx, String content) {
        // 0 is Toast.LENGTH_SHORT; makeTextLong below passes 1, which is LENGTH_LONG.
        Toast.makeText(ctx, content, 0).show();
    }

    public static void makeTextLong(Context ctx, String content) {
        Toast.makeText(ctx, content, 1).show();
    }

    /**
     * Null or empty arrays give an empty string. Otherwise the separator goes only between items,
     * so (",", [a, b]) gives a,b, and null items print as null.
     */
    public static <T> String join(Object separator, T[] list) {
        StringBuilder sb = new StringBuilder();
        if (list == null || list.length == 0) {
            return sb.toString();
        }
        sb.append(list[0]);
        for (int i = 1; i < list.length; i++) {
            sb.append(separator);
            sb.append(list[i]);
        }
        return sb.toString();
    }
}
