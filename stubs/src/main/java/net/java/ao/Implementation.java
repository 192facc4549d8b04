// Stand-in for the host's ActiveObjects (net.java.ao): a class, built on the entity, that receives
// the calls to the methods it declares.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Implementation
{
    Class<?> value();
}
