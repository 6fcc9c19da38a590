package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;

final class r extends t {
    final q f;
    final com.google.gson.jpush.k b;
    final Field c;
    final com.google.gson.jpush.a.a d;
    final boolean e;
    final com.google.gson.jpush.al<?> a;

    @Override // com.google.gson.jpush.internal.a.t
    final void a(com.google.gson.jpush.b.a reader, Object target) throws IllegalAccessException {
        Object fieldValue = this.a.a(reader);
        if (fieldValue != null || !this.e) {
            this.c.set(target, fieldValue);
        }
    }

    @Override // com.google.gson.jpush.internal.a.t
    final void a(com.google.gson.jpush.b.d writer, Object source) {
        try {
            Object fieldValue = this.c.get(source);
            new y<>(this.b, this.a, this.d.b()).a(writer, fieldValue);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override // com.google.gson.jpush.internal.a.t
    public final boolean a(Object source) {
        try {
            if (!this.h) {
                return false;
            }
            Object fieldValue = this.c.get(source);
            if (fieldValue == source) {
                return false;
            }
            return true;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    r(q factory, String name, boolean serialize, boolean deserialize, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a fieldType, boolean isPrimitive) {
        super(name, serialize, deserialize);
        this.f = factory;
        this.b = context;
        this.c = field;
        this.d = fieldType;
        this.e = isPrimitive;
        this.a = q.access$4800(factory, context, field, fieldType);
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
