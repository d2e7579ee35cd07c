// Stand-in for the Cling UPnP stack: thrown when a class cannot be read as service metadata.
package com.belvilor.android.vertical_streetdance.dlna.cling.binding;

public class LocalServiceBindingException extends RuntimeException {
}
