// Stand-in for the LiDe (rscja) SDK's exception (a device).
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
}
