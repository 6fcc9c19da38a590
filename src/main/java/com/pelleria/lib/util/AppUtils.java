/*
 * Static helpers for an Android UI: converting between camelCase and underscore names, capping an
 * EditText's length with a live counter, building rounded colored backgrounds, converting dp to
 * pixels, showing toasts on the UI thread, and assembling small parameter maps and profile
 * strings. The helpers share no state. Several rely on StringUtils.isNotNull, which treats null,
 * empty and the text "null" alike.
 */
package com.pelleria.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppUtils {
    public static String exChange(String str) {
        StringBuffer sb = new StringBuffer();
        if (str != null) {
            // Each uppercase letter becomes an underscore plus its lowercase form, so userName
            // gives user_name and URL gives _u_r_l; null gives an empty string.
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isUpperCase(ch)) {
                    sb.append("_" + Character.toLowerCase(ch));
                } else {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    public static String exChange1(String str) {
        String str1 = "";
        String str2 = str;
        // Each pass keeps the text before the first underscore and uppercases the first letter
        // after it, so user_name gives user plus Name, which is userName. A trailing underscore
        // leaves an empty remainder, on which firstCharacterToUpper throws
        // StringIndexOutOfBoundsException.
        while (str2.indexOf("_") != -1) {
            int index = str2.indexOf("_");
            if (index != str2.length()) {
                str1 = str1 + str2.substring(0, index);
                str2 = firstCharacterToUpper(str2.substring(index + 1, str2.length()));
            }
        }
        return str1 + str2;
    }

    public static String firstCharacterToUpper(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static void limitTextCount(final EditText text, final TextView count, final int maxLength) {
        text.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count2) {
                // The count ignores leading and trailing whitespace because the text is trimmed
                // before it is measured.
                this.temp = s.toString().trim();
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (maxLength - this.temp.length() >= 0) {
                    count.setText(this.temp.length() + "/" + maxLength);
                    return;
                }
                // Over the limit, the character before the cursor is removed, along with any
                // selected text. With maxLength 10 and an 11th character typed, one character goes
                // and the counter shows 10/10. setText fires this watcher again on the shortened
                // text.
                this.selectionStart = text.getSelectionStart();
                this.selectionEnd = text.getSelectionEnd();
                s.delete(this.selectionStart - 1, this.selectionEnd);
                text.setText(s);
                text.setSelection(this.selectionStart - 1);
                count.setText(maxLength + "/" + maxLength);
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }
        });
    }

    public static void releaseTask(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    public static Map<String, Object> getCommendMap(String content, String userId, String leArticleId) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("content", content);
        paramMap.put("creator", userId);
        paramMap.put("type", leArticleId);
        return paramMap;
    }

    public static void setViewBackgroundRadiiAndColor(Context context, View conentView, float radii, String color, String strokColor) {
        GradientDrawable mDrawableOn = new GradientDrawable();
        mDrawableOn.setShape(0);
        float r = dp2px(context, radii);
        // Eight values because GradientDrawable takes an x and a y radius for each of the four
        // corners; all get the same pixel radius.
        mDrawableOn.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        if (StringUtils.isNotNull(color)) {
            // A color without # gets one prefixed, so ff0000 becomes #ff0000 before parseColor.
            if (!color.contains("#")) {
                color = "#" + color;
            }
            mDrawableOn.setColor(Color.parseColor(color));
        }
        if (StringUtils.isNotNull(strokColor)) {
            if (!strokColor.contains("#")) {
                strokColor = "#" + strokColor;
            }
            mDrawableOn.setStroke(2, Color.parseColor(strokColor));
        }
        conentView.setBackgroundDrawable(mDrawableOn);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static void showToastOnUiThread(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                StringUtils.makeText(context, message);
            }
        });
    }

    public static void setZhuGeUserInfo(String userId, String nick_name, String photo, String sex, String age) {
        try {
            JSONObject object = new JSONObject();
            if (StringUtils.isNotNull(nick_name)) {
                object.put("name", nick_name);
            }
            if (StringUtils.isNotNull(photo)) {
                object.put("avatar", photo);
            }
            if (StringUtils.isNotNull(sex)) {
                if ("".equals(sex)) {
                    object.put("gender", "");
                } else {
                    object.put("gender", "");
                }
            }
            if (StringUtils.isNotNull(age)) {
                object.put("email", age);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserSexInfo(Context context, String sex, String nation, String age) {
        String strInfo;
        if ("".equals(sex)) {
            strInfo = "";
        } else {
            strInfo = "";
        }
        // Nation and age are each appended after a space, and only when isNotNull accepts them.
        if (StringUtils.isNotNull(nation)) {
            strInfo = strInfo + " " + nation;
        }
        if (StringUtils.isNotNull(age)) {
            return strInfo + " " + age;
        }
        return strInfo;
    }
}
