package com.gardenor.cwappcert;

/**
 * Stand-in for the maker's device-certification library, which no registry serves. It is a
 * licence check: this stand-in always refuses, as no device here is certified.
 */
public class CWAppCert
{
    public static boolean isCertifiedDevice()
    {
        return false;
    }
}
