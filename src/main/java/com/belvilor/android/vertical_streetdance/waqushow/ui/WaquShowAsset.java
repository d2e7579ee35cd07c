/*
 * Locates show assets for actions, dresses and roles in per-id folders of the show directory, and
 * turns their Spine JSON into SkeletonData scaled by screen density. The static exist checks let
 * callers test for required files before loading. loadActionAssets itself uses isActionResExist to
 * choose between a real texture atlas and a loader that creates no attachments. Atlases are cached
 * per instance by path. Static helpers read config.json files for animation names and dress ids,
 * register animation mixes and build standalone texture regions.
 */
package com.belvilor.android.vertical_streetdance.waqushow.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaquShowAsset {

	/**
	 * Screen density multiplier; each loader turns it into a skeleton scale of density × 2 / 5, so
	 * 2.5 gives 1.0 and 3 gives 1.2.
	 */
	private float mDensity = 1;
	// Each atlas file is loaded once, so that every character built from it shares its textures.
	private ObjectMap<String, TextureAtlas> mAtlases = new ObjectMap<String, TextureAtlas>();
	
	public WaquShowAsset(float density) {
		mDensity = density;
	}

	/**
	 * Returns the atlas cached under this absolute path, creating and storing it on the first
	 * request; later calls with the same path reuse it without re-reading the file.
	 */
	private TextureAtlas loadAtlas(String path) {
		TextureAtlas atlas = mAtlases.get(path);
		if (atlas == null) {
			atlas = new TextureAtlas(Gdx.files.absolute(path));
			mAtlases.put(path, atlas);
		}
		return atlas;
	}
	
	/**
	 * 检查Action是否存在
	 *
	 * @param type
	 * @param srcId
	 * @return
	 */
	public static boolean isActionExist(String type, String srcId) {
		// Expected layout is <show dir>/action/<srcId>/config.json with <type>/action.json below
		// it; both files must exist.
		String assetsPath = FileHelper.getWaquShowDir() + "action" + File.separator + srcId + File.separator;
		return new File(assetsPath + "config.json").exists()
				&& new File(assetsPath + type + File.separator + "action.json")
				.exists();
	}
	
	/**
	 * 资源文件是否存在
	 * 
	 * @param type
	 * @param srcId
	 * @return
	 */
	public static boolean isActionResExist(String type, String srcId) {
		// Checks only the texture files of the type folder; an action can exist without them, and
		// loadActionAssets then reads it with no atlas.
		String assetsPath = FileHelper.getWaquShowDir() + "action" + File.separator + srcId + File.separator;
		return new File(assetsPath + type + File.separator + "action.atlas").exists()
				&& new File(assetsPath + type + File.separator + "action.png")
						.exists();
	}

	/**
	 * 检查Role是否存在
	 *
	 * @return
	 */
	public static boolean isRoleExist(String srcId) {
		String assetsPath = FileHelper.getWaquShowDir() + "role" + File.separator + srcId + File.separator;
		return new File(assetsPath + "role.json").exists() && new File(assetsPath + "config.json").exists();
	}
	
	public static boolean isDressExist(String srcId) {
		// All three files must be present, because loadDressAssets always loads the atlas as well
		// as the JSON.
		String assetsPath = FileHelper.getWaquShowDir() + "dress" + File.separator + srcId + File.separator;
		return new File(assetsPath + "dress.json").exists()
				&& new File(assetsPath + "dress.atlas").exists()
				&& new File(assetsPath + "dress.png").exists();
	}

	/**
	 * 加载action资源
	 *
	 * @return
	 */
	public SkeletonData loadActionAssets(String id, String type) {
		String actionPath = FileHelper.getWaquShowDir() + "action" + File.separator + id + File.separator;
		SkeletonJson json;
		// Without atlas and image, action.json is still parsed, but through a loader that creates
		// no attachments.
		if (isActionResExist(type, id)) {
            TextureAtlas atlas = loadAtlas(actionPath + type + File.separator + "action.atlas");
            json = new SkeletonJson(atlas);
        } else {
            json = new SkeletonJson(new EmptyAttachmentLoader());
        }
		
		json.setScale(mDensity * 2 / 5); // 得到比例，当于原始的尺寸（5为基准）放大多少

		return json.readSkeletonData(Gdx.files
                .absolute(actionPath + type + File.separator + "action.json"));
	}

	/**
	 * 加载dress资源
	 *
	 * @return
	 */
	public SkeletonData loadDressAssets(String srcId) {
		String actionPath = FileHelper.getWaquShowDir() + "dress" + File.separator + srcId + File.separator + "dress";

		TextureAtlas atlas = loadAtlas(actionPath + ".atlas");

		SkeletonJson json = new SkeletonJson(atlas);
		
		json.setScale(mDensity * 2 / 5); // 得到比例，当于原始的尺寸（5为基准）放大多少

		return Gdx.files.absolute(actionPath + ".json") == null ? null : json.readSkeletonData(Gdx.files.absolute(actionPath + ".json"));
	}

	/**
	 * 加载role资源
	 *
	 * @return
	 */
	public SkeletonData loadRoleAssets(String id) {
		// Roles are always parsed without an atlas, so no attachment in role.json gets a texture
		// region from the loader.
		SkeletonJson sj = new SkeletonJson(new EmptyAttachmentLoader());
		
		sj.setScale(mDensity * 2 / 5); // 得到比例，当于原始的尺寸（5为基准）放大多少

		return sj.readSkeletonData(Gdx.files
				.absolute(FileHelper.getWaquShowDir() + "role" + File.separator + id + File.separator + "role.json"));
	}
	
	
	/**
	 * Attachment loader that answers null for every attachment kind, letting SkeletonJson parse a
	 * file when no texture atlas is available.
	 */
	final class EmptyAttachmentLoader implements AttachmentLoader {
		
		@Override
		public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
			return null;
		}

		@Override
		public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
			return null;
		}

		@Override
		public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
			return null;
		}

		@Override
		public PathAttachment newPathAttachment(Skin skin, String name) {
			return null;
		}
	}
	
	/**
	 * Reads <show dir>/<type>/<srcId>/config.json line by line and joins the lines without
	 * separators, which keeps JSON intact; returns null when the file is missing or reading fails.
	 */
	private static String parseConfig(String type, String srcId) {
		File file = new File(FileHelper.getWaquShowDir() + type + File.separator + srcId + File.separator + "config.json");
		if(file.exists()) {
			com.badlogic.gdx.utils.StringBuilder result = new com.badlogic.gdx.utils.StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String s = null;
				while ((s = br.readLine()) != null) {
					result.append(s);
				}
				br.close();
				return result.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String parseAnimationName(String srcId) {
		String content = parseConfig("action", srcId);
		if(StringUtil.isNull(content)) return null;
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the JSON fails to parse, jsonObject stays null, and no name is returned.
		return jsonObject == null ? null : jsonObject.optString("name");
	}
	
	public static int[] parseRoleDressIds(String srcId) {
		String content = parseConfig("role", srcId);
		if(StringUtil.isNull(content)) return null;
	
		JSONArray array = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
			array = jsonObject.optJSONArray("dressIds");
			// Exactly seven dress ids are required: a missing array, any other length, or an entry
			// that is not an integer ends in null.
			if(array == null || array.length() != 7) return null;
			
			int [] dressIds = new int[7];
			for(int i=0;i<7;i++) {
				dressIds[i] = array.getInt(i);
			}
			return dressIds;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	
	/**
	 * Reads a JSON file bundled in the app's assets in 512-byte chunks and returns its name field;
	 * optString yields an empty string when the field is absent, and an I/O or parse error is
	 * logged and gives null.
	 */
	public static String parseAnimNameFromAsset(String fileName) {
		try {
			com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
			InputStream is = (WaquApplication.getInstance().getAssets().open(fileName));
			BufferedInputStream bis = new BufferedInputStream(is);
			
			byte[] bytes = new byte[512];
			while(bis.read(bytes) != -1) {
				sb.append(new String(bytes));
			}
			JSONObject jsonObject = new JSONObject(sb.toString());
			return jsonObject.optString("name");
		} catch (IOException | JSONException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public static void setMix(AnimationStateData data, String fromAssetName, String toAssetName, float duration) {
		// An unknown animation name makes findAnimation return null, and the overload below then
		// registers no mix.
		Animation fromAnim = data.getSkeletonData().findAnimation(fromAssetName);
		Animation toAnim = data.getSkeletonData().findAnimation(toAssetName);
		setMix(data, fromAnim, toAnim, duration);
	}
	
	public static void setMix(AnimationStateData data, Animation from, Animation to, float duration) {
		// Returns silently when either animation is missing, so no mix is set for that pair.
		if(from == null || to == null) return;
		data.setMix(from, to, duration);
	}
	
	
	public static TextureRegion loadRegion(String path){
		// Each call creates a new texture, not cached like the atlases, from an internal path;
		// filtering is nearest-neighbour when shrinking and linear when enlarging.
		Texture texture = new Texture(path);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        return new TextureRegion(texture);
	}

}
