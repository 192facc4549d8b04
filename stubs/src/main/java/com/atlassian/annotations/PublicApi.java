// Stand-in for the host: marks the API level of a type or member.
package com.atlassian.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface PublicApi
{
}
