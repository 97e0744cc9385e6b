/*
 * Finds resource ids by name through reflection on the app's generated R classes, and returns -1
 * or null when a lookup fails.
 */
package com.tellatra.mirror;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
    public static int getResourceId(Context context, String resourceClassName, String fieldName) {
        int id = -1;

        if ((context == null) || TextUtils.isEmpty(resourceClassName) || TextUtils.isEmpty(fieldName)) {
            return id;
        }

        try {
            // For example, resourceClassName "string" names the nested class package +
            // ".R$string"; getInt then reads that static field, and any failure leaves -1.
            String className = context.getPackageName() + ".R$" + resourceClassName;
            Class<?> cls = Class.forName(className);
            Field f = cls.getField(fieldName);
            id = f.getInt(cls);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public static String getCustomVarInStringResource(Context context, String varName) {
        String res = null;
        // Returns null when no such string exists.
        int id = getResourceId(context, "string", varName);
        if (id != -1) {
            res = context.getString(id);
        }
        return res;
    }
}
