/*
 * Stand-in for ClassUtils of the ra.retainer library, which no package registry serves: only the
 * reflection helpers the app's ModelReader calls.
 */
package ra.retainer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ClassUtils
{
    private ClassUtils()
    {
    }

    /**
     * The fields declared by the class that carry the annotation; with fromParentClasses, also
     * those of its superclasses, the class's own first.
     */
    public static Field[] getAnnotatedDeclaredFields(Class<?> type, Class<? extends Annotation> annotation,
                                                     boolean fromParentClasses)
    {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = fromParentClasses ? c.getSuperclass() : null)
        {
            for (Field field : c.getDeclaredFields())
                if (field.isAnnotationPresent(annotation))
                    fields.add(field);
        }
        return fields.toArray(new Field[0]);
    }

    public static <A extends Annotation> A getAnnotation(Field field, Class<A> annotation)
    {
        return field.getAnnotation(annotation);
    }

    /**
     * The wrapper class of a primitive type; any other type is returned as it is.
     */
    public static Class<?> primitiveToWrapper(Class<?> type)
    {
        if (!type.isPrimitive())
            return type;
        if (type == int.class)
            return Integer.class;
        if (type == long.class)
            return Long.class;
        if (type == double.class)
            return Double.class;
        if (type == float.class)
            return Float.class;
        if (type == boolean.class)
            return Boolean.class;
        if (type == short.class)
            return Short.class;
        if (type == byte.class)
            return Byte.class;
        if (type == char.class)
            return Character.class;
        return Void.class;
    }
}
