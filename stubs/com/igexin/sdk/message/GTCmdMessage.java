// Stand-in for the Getui push SDK (not available here): the result of a command; the stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
