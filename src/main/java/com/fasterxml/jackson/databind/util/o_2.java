/*
 * Wraps one annotated member (a field, a method or a constructor parameter) with a property name,
 * optional metadata and an inclusion setting, and answers property queries by checking the
 * member's runtime type. A method with no parameters counts as a getter, and a method with exactly
 * one parameter counts as a setter. A method with any other parameter count is neither. The static
 * factories take the annotation introspector from the config, or none when the config is null, and
 * only the wrapper-name lookup uses it. All fields are final, so an instance cannot change after
 * it is built.
 */
package com.fasterxml.jackson.databind.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.PropertyMetadata;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;

import java.util.Collections;
import java.util.Iterator;

public class o_2 extends com.fasterxml.jackson.databind.introspect.f_2
{
    protected final AnnotationIntrospector a;
    protected final AnnotatedMember b; // can be field, getter, setter, ctor param
    protected final PropertyName d;
    protected final PropertyMetadata c;
    protected final JsonInclude.Include e;

    // Implementation detail
    protected final String f;

    protected o_2(AnnotatedMember member,
                  PropertyName name,
                  AnnotationIntrospector introspector,
                  PropertyMetadata metadata,
                  JsonInclude.Include include) {
        this.a = introspector;
        this.b = member;
        this.d = name;
        f = name.getSimpleName();
        // Null metadata falls back to the standard optional metadata, so n() never returns null.
        this.c = (metadata == null) ? PropertyMetadata.STD_OPTIONAL : metadata;
        this.e = include;
    }

    /**
     * Uses the member's own name as the property name, with no metadata and no inclusion setting;
     * the member must be non-null because its name is read here.
     */
    public static o_2 B(MapperConfig<?> config, AnnotatedMember member) {
        return new o_2(member,
                new PropertyName(member.getName()),
                (config == null) ? null : config.getAnnotationIntrospector(),
                null, null);
    }

    /**
     * Passes null metadata and inclusion to D, which the constructor turns into standard optional
     * metadata and a null inclusion.
     */
    public static o_2 C(MapperConfig<?> config, AnnotatedMember member, PropertyName name) {
        return D(config, member, name, null, null);
    }

    public static o_2 D(MapperConfig<?> config,
            AnnotatedMember member, PropertyName name, PropertyMetadata metadata,
            JsonInclude.Include include) {
        return new o_2(member, name,
                (config == null) ? null : config.getAnnotationIntrospector(),
                metadata, include);
    }

    /**
     * Returns the member only when it is a parameter; fields and methods give null.
     */
    public AnnotatedParameter E() {
        return (b instanceof AnnotatedParameter) ? (AnnotatedParameter) b : null;
    }

    @Override
    public JsonInclude.Include c() { return e; }

    @Override
    public AnnotatedMember i() {
        // Prefers the zero-argument getter and falls back to the field, so a setter or parameter
        // member yields null.
        AnnotatedMember acc = m();
        return (acc == null) ? k() : acc;
    }

    @Override
    public Iterator<AnnotatedParameter> j() {
        final AnnotatedParameter param = E();
        if (param == null) {
            return i_2.a();
        }
        return Collections.singleton(param).iterator();
    }

    @Override
    public AnnotatedField k() {
        if (b instanceof AnnotatedField) {
            return (AnnotatedField) b;
        }
        return null;
    }

    @Override
    public PropertyName l() { return d; }

    @Override
    public AnnotatedMethod m() {
        // Only zero-argument methods qualify; for example, a method with two parameters is neither
        // a getter here nor a setter in s().
        if ((b instanceof AnnotatedMethod) && ((AnnotatedMethod) b).getParameterCount() == 0) {
            return (AnnotatedMethod) b;
        }
        return null;
    }

    @Override
    public PropertyMetadata n() { return c; }

    @Override
    public AnnotatedMember o() {
        // Mutator lookup order is parameter, then one-argument setter, then field; a getter is
        // never returned.
        AnnotatedMember acc = E();
        if (acc == null) {
            acc = s();
            if (acc == null) {
                acc = k();
            }
        }
        return acc;
    }

    @Override
    public String p() { return d.getSimpleName(); }

    @Override
    public AnnotatedMember q() {
        // Same chain as o() but without the parameter step, so a constructor parameter yields null
        // here.
        AnnotatedMember acc = s();
        if (acc == null) {
            acc = k();
        }
        return acc;
    }

    @Override
    public AnnotatedMember r() { return b; }

    @Override
    public AnnotatedMethod s() {
        if ((b instanceof AnnotatedMethod) && ((AnnotatedMethod) b).getParameterCount() == 1) {
            return (AnnotatedMethod) b;
        }
        return null;
    }

    @Override
    public PropertyName t() {
        // With no introspector (the config was null) or no member, no wrapper name can be looked
        // up.
        if (a == null || b == null) {
            return null;
        }
        return a.findWrapperName(b);
    }

    @Override
    public boolean u() { return (b instanceof AnnotatedParameter); }

    @Override
    public boolean v() { return (b instanceof AnnotatedField); }

    @Override
    public boolean w() { return (m() != null); }

    @Override
    public boolean x() { return (s() != null); }

    @Override
    public boolean y() { return false; }

    @Override
    public boolean z() { return false; }
}
