/*
 * Estimates the bytes an object graph occupies by walking every object reachable through
 * non-static reference fields and array elements, counting each distinct instance once. sizeOf
 * starts deepSize with a fresh identity-based visited map; deepSize pops objects from a stack and,
 * for non-arrays, asks layoutOf for a per-class layout cached across calls in sizeCache. Sizes are
 * fixed estimates: an 8-byte header, 4 bytes per reference, primitive widths, and 16 bytes per
 * array header.
 */
package com.xyz.base.utils.memory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 内存占用工具类
 */
public abstract class DeepSizeCalculator {
    /**
     * Returns 0 for null; otherwise each call gets its own visited map, so an object shared
     * between two separate calls is counted by both.
     */
    public static int sizeOf(Object rootObject) {
        if (rootObject == null) {
            return 0;
        } else {
            return deepSize(rootObject, new IdentityHashMap(), sizeCache);
        }
    }

    /**
     * Per-class summary: size includes the header and all inherited instance fields, and
     * referenceFields lists declared and inherited reference fields, already made accessible.
     */
    private static final class ClassLayout {
        final int primitiveFieldCount;
        final int size;
        final Field[] referenceFields;

        ClassLayout(int primitiveFieldCount, int size, Field[] referenceFields) {
            this.primitiveFieldCount = primitiveFieldCount;
            this.size = size;
            this.referenceFields = referenceFields;
        }
    }


    /**
     * Builds a layout from the class's declared instance fields plus, recursively, its superclass
     * layout; the recursion ends when getSuperclass returns null. Example: A declares a long
     * (8+8=16); B extends A and declares an int, giving 8+4 plus 16-8 = 20.
     */
    private static ClassLayout layoutOf(Class cls, Map layoutCache, FieldsReader reader, AccessibleEnabler enabler) {
        if (cls == null) {
            return null;
        } else {
            ClassLayout layout;
            // The WeakHashMap is not thread-safe, so reads and writes lock on it; two threads may
            // still build the same layout at once, and the later put stores an equivalent result.
            synchronized (layoutCache) {
                layout = (ClassLayout) layoutCache.get(cls);
            }

            if (layout != null) {
                return layout;
            } else {
                List referenceFieldsList = new LinkedList();
                int primitiveFieldCount = 0;
                // object header
                int size = 8;

                Field[] declaredFields;
                try {
                    reader.setClass(cls);
                    declaredFields = (Field[]) AccessController.doPrivileged(reader);
                } catch (PrivilegedActionException e) {
                    throw new RuntimeException("could not access declared fields of class " + cls.getName() + ": " + e.getException());
                }

                for (int i = 0; i < declaredFields.length; ++i) {
                    Field field = declaredFields[i];
                    // skip static fields
                    if ((field.getModifiers() & 8) == 0) {
                        Class type = field.getType();
                        if (type.isPrimitive()) {
                            size += primitiveSize(type);
                            ++primitiveFieldCount;
                        } else {
                            // Reference fields are made accessible once here so that field.get in
                            // deepSize can read private values; a failure aborts the whole
                            // calculation with a RuntimeException.
                            if (!field.isAccessible()) {
                                try {
                                    enabler.setField(field);
                                    AccessController.doPrivileged(enabler);
                                } catch (PrivilegedActionException e) {
                                    throw new RuntimeException("could not make field " + field + " accessible: " + e.getException());
                                }
                            }

                            size += 4;
                            referenceFieldsList.add(field);
                        }
                    }
                }

                ClassLayout superLayout = layoutOf(cls.getSuperclass(), layoutCache, reader, enabler);
                if (superLayout != null) {
                    primitiveFieldCount += superLayout.primitiveFieldCount;
                    // The superclass size already includes its own 8-byte header, so subtracting 8
                    // keeps the header counted once.
                    size += superLayout.size - 8;
                    referenceFieldsList.addAll(Arrays.asList(superLayout.referenceFields));
                }

                Field[] referenceFields = new Field[referenceFieldsList.size()];
                referenceFieldsList.toArray(referenceFields);
                layout = new ClassLayout(primitiveFieldCount, size, referenceFields);
                synchronized (layoutCache) {
                    layoutCache.put(cls, layout);
                    return layout;
                }
            }
        }
    }

    /**
     * Walks iteratively rather than recursively, so deep graphs do not grow the call stack; each
     * object is marked visited when pushed, which keeps cycles and shared references from being
     * counted twice.
     */
    private static int deepSize(Object rootObject, IdentityHashMap visited, Map layoutCache) {
        if (rootObject == null) {
            return 0;
        } else {
            LinkedList stack = new LinkedList();
            visited.put(rootObject, rootObject);
            stack.add(rootObject);
            FieldsReader fieldsReader = new FieldsReader();
            AccessibleEnabler accessibleEnabler = new AccessibleEnabler();

            int totalSize = 0;
            while (!stack.isEmpty()) {
                Object obj = stack.removeFirst();
                Class objectClass = obj.getClass();
                Field[] referenceFields;
                int i;
                if (objectClass.isArray()) {
                    int length = Array.getLength(obj);
                    Class componentType = objectClass.getComponentType();
                    // Example: an int[10] adds 16 + 10*4 = 56; a String[3] adds 16 + 3*4 = 28, and
                    // its non-null elements are then walked on their own.
                    totalSize += arraySize(length, componentType);
                    if (!componentType.isPrimitive()) {
                        for (i = 0; i < length; ++i) {
                            Object anArray = Array.get(obj, i);
                            if (anArray != null && !visited.containsKey(anArray)) {
                                visited.put(anArray, anArray);
                                // Pushing to the front while popping from the front makes the walk
                                // depth-first.
                                stack.addFirst(anArray);
                            }
                        }
                    }
                } else {
                    // Instance size comes from the cached layout; only reference fields are read
                    // per object, since primitive contents are already priced into layout.size.
                    ClassLayout layout = layoutOf(objectClass, layoutCache, fieldsReader, accessibleEnabler);
                    referenceFields = layout.referenceFields;
                    totalSize += layout.size;
                    for (i = 0; i < referenceFields.length; ++i) {
                        Field field = referenceFields[i];

                        Object fieldValue;
                        try {
                            fieldValue = field.get(obj);
                        } catch (Exception ex) {
                            throw new RuntimeException("cannot get field [" + field.getName() + "] of class [" + field.getDeclaringClass().getName() + "]: " + ex.toString());
                        }

                        if (fieldValue != null && !visited.containsKey(fieldValue)) {
                            visited.put(fieldValue, fieldValue);
                            stack.addFirst(fieldValue);
                        }
                    }
                }
            }

            return totalSize;
        }
    }

    /**
     * Byte width of each primitive type, with boolean counted as one byte; any other class throws
     * IllegalArgumentException.
     */
    private static int primitiveSize(Class cls) {
        if (cls == Integer.TYPE) {
            return 4;
        } else if (cls == Long.TYPE) {
            return 8;
        } else if (cls == Short.TYPE) {
            return 2;
        } else if (cls == Byte.TYPE) {
            return 1;
        } else if (cls == Boolean.TYPE) {
            return 1;
        } else if (cls == Character.TYPE) {
            return 2;
        } else if (cls == Double.TYPE) {
            return 8;
        } else if (cls == Float.TYPE) {
            return 4;
        } else {
            throw new IllegalArgumentException("not primitive: " + cls);
        }
    }

    private static int arraySize(int length, Class componentType) {
        return 16 + length * (componentType.isPrimitive() ? primitiveSize(componentType) : 4);
    }

    /**
     * Layout cache shared by all calls, keyed by Class; weak keys let an entry go once its Class
     * is otherwise unreachable.
     */
    private static final Map sizeCache = new WeakHashMap(101);

    /**
     * Reusable privileged action: setClass must be called before each doPrivileged run, and one
     * instance is created per deepSize call and reused through the superclass recursion.
     */
    private static final class FieldsReader implements PrivilegedExceptionAction {
        private Class clazz;

        FieldsReader() {
        }

        void setClass(Class cls) {
            this.clazz = cls;
        }

        public Object run() {
            return this.clazz.getDeclaredFields();
        }
    }

    /**
     * Same pattern for enabling access: call setField first, then run it through doPrivileged.
     */
    private static final class AccessibleEnabler implements PrivilegedExceptionAction {
        private Field field;

        AccessibleEnabler() {
        }

        void setField(Field field) {
            this.field = field;
        }

        public Object run() {
            this.field.setAccessible(true);
            return null;
        }
    }
}
