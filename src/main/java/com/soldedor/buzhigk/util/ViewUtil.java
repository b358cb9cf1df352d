/*
 * Assigns views to fields annotated with ViewInject by reflection, looking each annotation value
 * up as a view id under a root view.
 */
package com.soldedor.buzhigk.util;

import android.app.Activity;
import android.view.View;

import com.soldedor.buzhigk.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 给 @ViewInject(id) 字段赋值：Activity 从其窗口找，Fragment 从 onCreateView 的根视图找。
 */
public class ViewUtil {

    public static void inject(Activity activity) {
        inject(activity.getWindow().getDecorView(), activity);
    }

    public static void inject(View root, Object target) {
        // Only fields declared on the target's own class are scanned; fields inherited from
        // superclasses are not.
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            // A value of -1 marks an annotation without an id, and such fields are left untouched.
            if (inject == null || inject.value() == -1) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A null from findViewById is stored as it is; a type mismatch throws, which is
                // caught and logged, leaving the field unchanged.
                field.set(target, root.findViewById(inject.value()));
            } catch (Exception e) {
                LogUtil.e("ViewUtil " + target.getClass().getSimpleName() + "." + field.getName() + ": " + e);
            }
        }
    }
}
