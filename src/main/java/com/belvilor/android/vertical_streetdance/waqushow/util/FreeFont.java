/*
 * Builds a libGDX BitmapFont on demand for one string. The listener renders each distinct
 * character to a Pixmap, which is packed into 512x512 texture pages and recorded as a glyph whose
 * size is the pixmap's size. The packed pages become texture regions owned by the returned font,
 * so disposing the font frees them. The caller must dispose each font it gets.
 */
package com.belvilor.android.vertical_streetdance.waqushow.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

/**
 * Builds a BitmapFont holding just the characters of one text. Each glyph is rendered by the
 * FreeListener (the platform's own font) and packed into a texture, so any script can be shown.
 * Must run on the GL thread.
 */
public class FreeFont {

	/**
	 * Supplies one Pixmap per character. getFont disposes each one after packing, so the listener
	 * must hand over a new pixmap on every call.
	 */
	private FreeListener mListener;

	public FreeFont(FreeListener listener) {
		mListener = listener;
	}

	public BitmapFont getFont(String text) {
		// 16dp glyphs; the labels scale them further.
		FreePaint paint = new FreePaint((int) (16 * Gdx.graphics.getDensity()));
		// Glyphs are packed with 2 px of padding between them, and the final false turns off
		// duplicate border pixels.
		PixmapPacker packer = new PixmapPacker(512, 512, Pixmap.Format.RGBA8888, 2, false);
		BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData();
		int lineHeight = 1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A repeated character is skipped before any rendering, so "aab" renders and packs
			// only "a" and "b".
			if (data.getGlyph(c) != null) {
				continue;
			}
			String name = String.valueOf(c);
			Pixmap pixmap = mListener.getFontPixmap(name, paint);
			Rectangle rect = packer.pack(name, pixmap);
			BitmapFont.Glyph glyph = new BitmapFont.Glyph();
			glyph.id = c;
			glyph.page = packer.getPageIndex(name);
			glyph.srcX = (int) rect.x;
			glyph.srcY = (int) rect.y;
			glyph.width = pixmap.getWidth();
			glyph.height = pixmap.getHeight();
			// The advance equals the bitmap width, so glyphs sit edge to edge with no extra gap
			// between them.
			glyph.xadvance = glyph.width;
			glyph.yoffset = -glyph.height;
			data.setGlyph(c, glyph);
			// The line height ends up as the tallest glyph and is never below 1. Glyphs 20 and 24
			// px high give 24, and an empty text keeps 1.
			lineHeight = Math.max(lineHeight, glyph.height);
			pixmap.dispose();
		}
		data.lineHeight = lineHeight;
		data.capHeight = lineHeight;
		data.down = -lineHeight;
		Array<TextureRegion> regions = new Array<TextureRegion>();
		// Uploads the packed pages as textures with linear filtering and no mipmaps. This must
		// happen before packer.dispose, which frees the packer's pixmaps.
		packer.updateTextureRegions(regions, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
		packer.dispose();
		// The true makes the font place glyphs at whole-pixel positions.
		BitmapFont font = new BitmapFont(data, regions, true);
		// With this set, disposing the font also disposes the page textures created above.
		font.setOwnsTexture(true);
		return font;
	}
}
