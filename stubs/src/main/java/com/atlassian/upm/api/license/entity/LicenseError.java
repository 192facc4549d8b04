// Stand-in for the host's licence manager: why a licence is not valid.
package com.atlassian.upm.api.license.entity;

public enum LicenseError
{
    EXPIRED, TYPE_MISMATCH, USER_MISMATCH, EDITION_MISMATCH, ROLE_EXCEEDED, VERSION_MISMATCH
}
