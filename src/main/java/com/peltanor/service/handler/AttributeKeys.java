/*
 * Resolves attribute names to Netty AttributeKey objects for channel attributes and decides per
 * key how an attribute value matches.
 */
package com.peltanor.service.handler;

import io.netty.util.AttributeKey;

public class AttributeKeys {

    public static final String ATTR_KEY_NAME_USER = "username";
    public static final String ATTR_KEY_NAME_ROLE = "roleNames";

    public static final AttributeKey<String> ATTR_KEY_USER = AttributeKey.valueOf(ATTR_KEY_NAME_USER);
    public static final AttributeKey<String> ATTR_KEY_ROLE = AttributeKey.valueOf(ATTR_KEY_NAME_ROLE);

    /**
     * Both known names return their shared constants, so matchAttrValue's reference checks
     * succeed; any other name goes through AttributeKey.valueOf, which returns one pooled key per
     * name.
     */
    public static AttributeKey<String> getAttrKey(String attrType) {
        AttributeKey<String> attrKey = null;
        if (ATTR_KEY_NAME_USER.equals(attrType)) {
            attrKey = ATTR_KEY_USER;
        } else if (ATTR_KEY_NAME_ROLE.equals(attrType)) {
            attrKey = ATTR_KEY_ROLE;
        } else {
            attrKey = AttributeKey.valueOf(attrType);
        }
        return attrKey;
    }

    public static boolean matchAttrValue(AttributeKey<String> key, String oldAttr, String newAttr) {
        boolean match = false;

        // Keys are compared by reference, so special handling applies only to these constant
        // instances.
        if (key == ATTR_KEY_USER) {
            match = newAttr.equals(oldAttr);
        } else if (key == ATTR_KEY_ROLE) {
            // Role matching is a substring test: old "admin" matches new "admin,editor".
            match = newAttr.contains(oldAttr);
        } else {
            match = newAttr.equals(oldAttr);
        }

        return match;
    }
}
