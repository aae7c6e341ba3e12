// Stand-in for the AVOS Cloud push service SDK (not served anywhere): the error a save reports.
package com.avos.avoscloud;

public class AVException extends Exception {
}
