// Stand-in for the host's ActiveObjects (net.java.ao): marks an entity type that other entity
// types extend (only a marker here: no relation points at such a type).
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Polymorphic
{
}
