/*
 * Builds reflection-based adapters for class types. For a requested type it pairs the constructor
 * obtained from a_3 with an insertion-ordered map of bound fields, each an r that reads and writes
 * one field. The map comes from walking the class and its superclasses, resolving each field's
 * generic type against the type arguments seen so far, dropping fields the excluder rejects in
 * both directions, and giving each field one or more JSON names. A name used twice anywhere in the
 * hierarchy aborts with an IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    private static final String z;
    /**
     * Also read by access$4800 to build adapters named in field annotations.
     */
    final com.google.gson.jpush.internal.f a_3;
    private final com.google.gson.jpush.j b_3;
    private final com.google.gson.jpush.internal.s c;

    static {
        char[] encodedChars = "".toCharArray();
        int keyLength = encodedChars.length;
        int keyIndex = 0;
        // XOR each char with a repeating five-value key
        do {
            int keyPosition = keyIndex % 5;
            encodedChars[keyIndex] = (char) (encodedChars[keyIndex]
                    ^ (keyPosition == 0 ? 56 : keyPosition == 1 ? 125 : keyPosition == 2 ? 111 : keyPosition == 3 ? 51 : 25));
            keyIndex++;
        } while (keyLength > keyIndex);
        z = new String(encodedChars).intern();
    }

    public q(com.google.gson.jpush.internal.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder) {
        this.a_3 = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
    }

    // Uses the adapter named by the field's annotation if there is one, else the context's adapter
    static com.google.gson.jpush.al access$4800(q factory, com.google.gson.jpush.k context, Field field,
            com.google.gson.jpush.a.a fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        if (annotation != null) {
            // A null from g.a falls through to the context's own adapter.
            com.google.gson.jpush.al typeAdapter = g.a(factory.a_3, context, fieldType, annotation);
            if (typeAdapter != null) {
                return typeAdapter;
            }
        }
        return context.a(fieldType);
    }

    /**
     * With annotation c the names are its a() value followed by each b() alternate in order;
     * without it, the single name the naming policy gives.
     */
    private List<String> a(Field f) {
        com.google.gson.jpush.j fieldNamingPolicy = this.b_3;
        com.google.gson.jpush.annotations.c annotation = f.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> fieldNames = new LinkedList<>();
        if (annotation == null) {
            fieldNames.add(fieldNamingPolicy.a(f));
        } else {
            fieldNames.add(annotation.a());
            String[] alternates = annotation.b();
            for (String alternate : alternates) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }

    private Map<String, t> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type, Class<?> raw) {
        Map<String, t> result = new LinkedHashMap<>();
        // Interfaces declare no instance fields to bind, so they get an empty map.
        if (raw.isInterface()) {
            return result;
        }
        Type declaredType = type.b();
        com.google.gson.jpush.a.a current = type;
        // Stops before Object. current is the token for currentRaw, so fields of a generic
        // superclass resolve against the arguments its subclass supplied.
        for (Class currentRaw = raw; currentRaw != Object.class; currentRaw = current.a()) {
            for (Field field : currentRaw.getDeclaredFields()) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (serialize || deserialize) {
                    field.setAccessible(true);
                    Type fieldType = com.google.gson.jpush.internal.b.a(current.b(), currentRaw, field.getGenericType());
                    List<String> fieldNames = a(field);
                    t previous = null;
                    for (int i = 0; i < fieldNames.size(); i++) {
                        String name = fieldNames.get(i);
                        // Only the first name serializes: for names [id, ident] the field is
                        // written as id but read from either.
                        if (i != 0) {
                            serialize = false;
                        }
                        com.google.gson.jpush.a.a fieldTypeToken = com.google.gson.jpush.a.a.a(fieldType);
                        boolean isPrimitive = com.google.gson.jpush.internal.af.a((Type) fieldTypeToken.a());
                        // put hands back any entry already under this name, from a subclass field
                        // or from an earlier name of this field; the first such clash is kept for
                        // the error.
                        t replaced = result.put(name, new r(this, name, serialize, deserialize, context, field, fieldTypeToken, isPrimitive));
                        if (previous == null) {
                            previous = replaced;
                        }
                    }
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType + z + previous.g);
                    }
                }
            }
            // Steps up one level, resolving the superclass against the current token.
            current = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(current.b(), currentRaw, currentRaw.getGenericSuperclass()));
        }
        return result;
    }

    private boolean a(Field f, boolean serialize) {
        com.google.gson.jpush.internal.s excluder = this.c;
        // True only when the excluder rejects neither the field's declared class nor the field
        // itself for this direction.
        return (excluder.a(f.getType(), serialize) || excluder.a(f, serialize)) ? false : true;
    }

    @Override // com.google.gson.jpush.am
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<T> type) {
        Class<? super T> raw = type.a();
        // Primitive classes such as int are not assignable to Object and yield null.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        return new s<>(this.a_3.a(type), a(gson, type, raw), (byte) 0);
    }
}
