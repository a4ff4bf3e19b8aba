// Stand-in for the Umeng SNS SDK's exception (the stand-in never throws it).
package com.umeng.api.exp;

public class UMSNSException extends Exception {
}
