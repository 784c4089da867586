/*
 * Empty public class with no members or behavior.
 */
package com.fenletro.cloud.utils;

public class FileDownloader {
}
