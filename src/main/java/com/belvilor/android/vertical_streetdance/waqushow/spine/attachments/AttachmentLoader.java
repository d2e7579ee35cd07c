package com.belvilor.android.vertical_streetdance.waqushow.spine.attachments;

import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Each factory may return null to skip that attachment, and must accept a null skin.
 */
public interface AttachmentLoader {
	/** @param skin May be null.
	 * @return May be null to not load any attachment. */
	public RegionAttachment newRegionAttachment (Skin skin, String name, String path);

	/** @param skin May be null.
	 * @return May be null to not load any attachment. */
	public MeshAttachment newMeshAttachment (Skin skin, String name, String path);

	/** @param skin May be null.
	 * @return May be null to not load any attachment. */
	public BoundingBoxAttachment newBoundingBoxAttachment (Skin skin, String name);

	/** @param skin May be null.
	 * @return May be null to not load any attachment */
	public PathAttachment newPathAttachment (Skin skin, String name);
}
