/*
 * Attachment kinds; values caches the array so index lookups avoid copying.
 */
package com.belvilor.android.vertical_streetdance.waqushow.spine.attachments;

public enum AttachmentType {
	region, boundingbox, mesh, linkedmesh, path;

	static public AttachmentType[] values = AttachmentType.values();
}
