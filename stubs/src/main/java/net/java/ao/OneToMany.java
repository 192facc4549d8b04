// Stand-in for the host's ActiveObjects (net.java.ao): a getter returning the entities whose
// column, read by their getter named in reverse, holds this entity's key.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OneToMany
{
    String reverse();
}
