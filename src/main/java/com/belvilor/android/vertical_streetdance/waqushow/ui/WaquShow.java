/*
 * Renders animated Spine characters for a live room inside a libGDX Game: up to four character
 * slots (first, second, talking, editable) and an optional gift skeleton, each character with a
 * name label kept in a scene2d Stage and pinned to a bone. The public build methods post work to
 * the GL thread with Gdx.app.postRunnable, check local role, action and dress files through
 * checkResourceExist, and create the Character only when the files are present. If files are
 * missing, a download starts and its callback may build the character later. render() advances
 * every animation with a clamped, halved delta and hands drawing to WaquShowScreen, whose order
 * depends on isHide, hideTalker and the activity helper's status. The class also serves as the
 * FreeListener that rasterizes label text with Android Paint into Pixmaps.
 */
package com.belvilor.android.vertical_streetdance.waqushow.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.helper.WaquShowDownLoadHelper;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.utils.FileUtil;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuDefaultInfo;
import com.belvilor.android.vertical_streetdance.waqushow.model.WaquXiuRole;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.belvilor.android.vertical_streetdance.waqushow.util.FreeFont;
import com.belvilor.android.vertical_streetdance.waqushow.util.FreeListener;
import com.belvilor.android.vertical_streetdance.waqushow.util.FreePaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * libGDX Game that also receives input events and supplies text bitmaps to FreeFont; every field
 * below is read and written from posted runnables and the render loop.
 */
public class WaquShow extends Game implements InputProcessor, FreeListener {

	/**
	 * Used for isFinishing checks, screen density, dp conversion and the helper whose status
	 * ("lie", "editable") steers drawing and taps.
	 */
	private AvLiveActivity mAvLiveActivity;
	private PolygonSpriteBatch mSpriteBatch;
	private SkeletonRenderer mSkeletonRenderer;
	/**
	 * First holds the donor role with "action" assets and carries rightLabel; second holds the
	 * target role with "action_peer" assets and carries leftLabel; talking carries talkerLabel;
	 * editable carries myLabel.
	 */
	private Character mFirstCharacter, mSecondCharacter,mTalkingCharacter,mEditableCharacter;
	/**
	 * Gift skeleton state set by setGiftXiu; the atlas is kept so the previous one can be disposed
	 * when a new gift loads.
	 */
	private Skeleton mExtraSkeleton;
	private AnimationState mExtraAnimState;
	private TextureAtlas mExtraAtlas;
	/**
	 * mWaquStage holds the left and right labels, mTalkerStage the talker label and myStage the
	 * editable character's label; each name setter clears its own stage before refilling it.
	 */
	private Stage mWaquStage,mTalkerStage,myStage;
	private WaquShowScreen mScreen;
	private WaquShowAsset mWaquShowAsset;
	/**
	 * Shared background for every label, with padding set in create().
	 */
	private Drawable mBgDrawable;
	private Label rightLabel;
	private Label leftLabel;
	private Label talkerLabel;
	private Label myLabel;
	private FreeFont mFreeFont;
	/**
	 * Scratch vectors reused by touchUp for skeleton bounds, so taps allocate nothing.
	 */
	private Vector2 offset = new Vector2(), size = new Vector2();
	private boolean mDrawExtra;
	private WaquShowCallback mWaquShowCallback;
	/**
	 * Reused by getFontPixmap; each call overwrites its text size, color and stroke width.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts true, so no talker is drawn until buildTalkerAction succeeds.
	 */
	private boolean hideTalker=true;
	
	/**
	 * When true, WaquShowScreen draws no characters or labels and touchUp ignores taps; the gift
	 * skeleton is still drawn.
	 */
	private boolean isHide;

	/**
	 * onStageReady is called at the end of create(), and only if the callback was registered
	 * before then; onTap is called from touchUp.
	 */
	public interface WaquShowCallback {
		void onStageReady();

		void onTap();
	}

	/**
	 * Only stores collaborators; every GL object is built later in create() on the render thread.
	 */
	public WaquShow(AvLiveActivity avLiveActivity) {
		mAvLiveActivity = avLiveActivity;
		mFreeFont = new FreeFont(this);
		mWaquShowAsset = new WaquShowAsset(ScreenUtil.getDensity(avLiveActivity));
	}

	@Override
	public void create() {
        // The batch, renderer and screen are created in a posted runnable, so they exist only
        // after the loop runs it; render() and WaquShowScreen null-check them until then.
        Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mSpriteBatch = new PolygonSpriteBatch();
				mSkeletonRenderer = new SkeletonMeshRenderer();
				mSkeletonRenderer.setPremultipliedAlpha(true);

				mScreen = new WaquShowScreen();
				setScreen(mScreen);
			}
		});

		// Makes this object the global input processor, replacing any earlier one.
		Gdx.input.setInputProcessor(this);

		mWaquStage = new Stage();

		mTalkerStage = new Stage();

		myStage = new Stage();

		TextureRegion nameRegion = WaquShowAsset.loadRegion("ic_waquxiu_pop.png");

		mBgDrawable = new TextureRegionDrawable(nameRegion);

		// Converts 5dp to pixels. The bottom inset is half of that plus 0.5 under integer
		// division: padding 15 gives 7 + 0.5 = 7.5, which keeps the label text closer to the bone
		// it sits on.
		int padding = ScreenUtil.dip2px(mAvLiveActivity, 5);

		mBgDrawable.setLeftWidth(padding);

		mBgDrawable.setRightWidth(padding);

		mBgDrawable.setTopHeight(padding);

		mBgDrawable.setBottomHeight(padding/2 + 0.5f);

		// A callback set after create() has run never receives onStageReady.
		if (mWaquShowCallback != null) {
			mWaquShowCallback.onStageReady();
		}
	}


	/**
	 * True if the first, second or editable character reports displaying; the talking character
	 * and the gift skeleton are not counted.
	 */
	public boolean isDisplaying() {
		return (mFirstCharacter != null && mFirstCharacter.isDisplaying())
				|| (mSecondCharacter != null && mSecondCharacter.isDisplaying())||(mEditableCharacter != null &&
                mEditableCharacter.isDisplaying());
	}

	/**
	 * Clears the talker stage even when the name is null or empty, so an empty name removes the
	 * old label. Longer names are cut to four characters plus "...", for example "abcdefg" becomes
	 * "abcd...".
	 */
	public void setTalkerName(final String name){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mTalkerStage.clear();
				talkerLabel = null;
				if (!StringUtil.isNotNull(name)) {
					return;
				}
				String sub = null;
				if (name.length() > 4) {
					sub = name.substring(0, 4)+"...";
				} else {
					sub = name;
				}
				// The font is requested for the shortened text and its data is scaled to 0.8
				// before the label is built with it.
				BitmapFont leftFont = mFreeFont.getFont(sub);
				Label.LabelStyle leftStyle = new Label.LabelStyle();
				leftStyle.font = leftFont;
				leftStyle.fontColor = Color.WHITE;
				leftStyle.background = mBgDrawable;
				leftFont.getData().setScale(.8f);
				talkerLabel = new Label(sub, leftStyle);
				mTalkerStage.addActor(talkerLabel);
			}
		});
	}

	/**
	 * Same flow as setTalkerName, but fills myStage with the label that follows the editable
	 * character.
	 */
	public void setMyName(final String mine){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				myStage.clear();
				myLabel = null;
				if (!StringUtil.isNotNull(mine)) {
					return;
				}
				String sub = null;
				if (mine.length() > 4) {
					sub = mine.substring(0, 4)+"...";
				} else {
					sub = mine;
				}
				BitmapFont leftFont = mFreeFont.getFont(sub);
				Label.LabelStyle leftStyle = new Label.LabelStyle();
				leftStyle.font = leftFont;
				leftStyle.fontColor = Color.WHITE;
				leftStyle.background = mBgDrawable;
				leftFont.getData().setScale(.8f);
				myLabel = new Label(sub, leftStyle);
				myStage.addActor(myLabel);
			}
		});
	}
	/**
	 * 设置两者的名字
	 */
	public void setNickNames(final String left, final String right) {
		// Both labels are cleared first. The right name becomes rightLabel, which follows the
		// first character, and the left name becomes leftLabel, which follows the second. A null
		// or empty side simply gets no label.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				mWaquStage.clear();
				leftLabel = null;
				rightLabel = null;
				if (StringUtil.isNotNull(right)) {
					String sub = null;
					if (right.length() > 4) {
						sub = right.substring(0, 4)+"...";
					} else {
						sub = right;
					}
					BitmapFont rightFont = mFreeFont.getFont(sub);
					Label.LabelStyle rightStyle = new Label.LabelStyle();
					rightStyle.font = rightFont;
					rightStyle.fontColor = Color.WHITE;
					rightStyle.background = mBgDrawable;
					rightFont.getData().setScale(.8f);
					rightLabel = new Label(sub, rightStyle);
					mWaquStage.addActor(rightLabel);
				}
				if (StringUtil.isNotNull(left)) {
					String sub = null;
					if (left.length() > 4) {
						sub = left.substring(0, 4)+"...";
					} else {
						sub = left;
					}
					BitmapFont leftFont = mFreeFont.getFont(sub);
					Label.LabelStyle leftStyle = new Label.LabelStyle();
					leftStyle.font = leftFont;
					leftStyle.fontColor = Color.WHITE;
					leftStyle.background = mBgDrawable;
					leftFont.getData().setScale(.8f);
					leftLabel = new Label(sub, leftStyle);
					mWaquStage.addActor(leftLabel);
				}
			}
		});
	}

	public void setHide(boolean hide) {
		this.isHide = hide;
	}
	public boolean isHide() {
		return this.isHide;
	}

	public void setWaquShowCallback(WaquShowCallback listener) {
		mWaquShowCallback = listener;
	}

	/**
	 * An empty xiuId clears the gift state at once on the calling thread, so updates and drawing
	 * stop on the next frame. Otherwise the runnable loads xiuId/action.atlas and
	 * xiuId/action.json from internal files. A scale or timeScale of zero or less keeps the
	 * library default.
	 */
	public void setGiftXiu(final float scale, final float timeScale, final float x, final float y,final String xiuId) {
		if (StringUtil.isNull(xiuId)) {
			mExtraSkeleton = null;
			mExtraAnimState = null;
			return;
		}
        Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(xiuId + "/action.atlas"));
				SkeletonJson skeletonJson = new SkeletonJson(atlas);
				if (scale > 0) {
					skeletonJson.setScale(scale);
				}
				SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(xiuId + "/action.json"));
				// The old atlas is disposed only after the new atlas and skeleton data have
				// loaded.
				if (mExtraAtlas != null) {
					mExtraAtlas.dispose();
				}
				mExtraAtlas = atlas;

				mExtraSkeleton = new Skeleton(skeletonData);
				mExtraSkeleton.setPosition(x, y);

				AnimationStateData stateData = new AnimationStateData(skeletonData);
				mExtraAnimState = new AnimationState(stateData);
				if (timeScale > 0) {
					mExtraAnimState.setTimeScale(timeScale);
				}
				String assetName = WaquShowAsset.parseAnimNameFromAsset(xiuId + "/config.json");
				// The animation name comes from the gift's config.json and plays once on track 0,
				// without looping.
				mExtraAnimState.setAnimation(0, assetName, false);
			}
        });
	}

	/**
	 * Runs every frame from render(); it does nothing until setGiftXiu has set both the state and
	 * the skeleton.
	 */
	private void updateGiftAnimState(float delta) {
		if (mExtraAnimState == null || mExtraSkeleton == null) {
			return;
		}

		mExtraAnimState.update(delta);
		mExtraAnimState.apply(mExtraSkeleton);
	}

	/**
	 * Only controls drawing; the gift animation keeps advancing while drawing is off.
	 */
	public void drawExtraSkeleton(boolean draw) {
		mDrawExtra = draw;
	}

	@Override
	public void render() {
		// The frame time is capped at about 1/30 s and then halved, so every animation plays at
		// half speed: a 50 ms frame becomes 0.0333 and then 0.0167 s.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.0333333333f);

		delta *= 0.5f;

		// Animations advance even while the activity is finishing; only the drawing step below is
		// skipped.
		if (delta > 0) {
			if(mEditableCharacter!=null){
				mEditableCharacter.update(delta);
			}
			if (mFirstCharacter != null) {
				mFirstCharacter.update(delta);
			}
			if (mSecondCharacter != null) {
				mSecondCharacter.update(delta);
			}
			if(mTalkingCharacter!=null){
				mTalkingCharacter.update(delta);
			}
			updateGiftAnimState(delta);
		}
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		if (mScreen != null) {
			mScreen.render(delta);
		}
	}

	@Override
	public void resize(int width, int height) {
		if (mScreen != null) {
			mScreen.resize(width, height);
		}
	}

	/**
	 * Every handler except touchUp returns false without acting, so events pass on to any other
	 * processor.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Taps are ignored while hidden, without a callback, once the activity is finishing, or
		// unless the helper status is "lie".
		if (isHide) {
			return false;
		}
		if (mWaquShowCallback != null && mAvLiveActivity != null && !mAvLiveActivity.isFinishing()
				&& "lie".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
			if (mEditableCharacter != null && mEditableCharacter.getSkeleton() != null) {
				// getBounds gives the bottom-left corner and size in y-up coordinates, while
				// screenY grows downward, so the vertical range is flipped: with height 1920,
				// offset.y 100 and size.y 400, a tap counts for 1420 < screenY < 1820. Points on
				// the edges do not count, and the result is always false, so the event still
				// passes on.
				mEditableCharacter.getSkeleton().getBounds(offset, size);
				if (screenX > offset.x && screenX < offset.x + size.x
						&& screenY > Gdx.graphics.getHeight() - offset.y - size.y
						&& screenY < Gdx.graphics.getHeight() - offset.y) {
					mWaquShowCallback.onTap();
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	// libgdx before 1.9.12 asks scrolled(int), later ones scrolled(float, float)
	public boolean scrolled(int amount) {
		return false;
	}

	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public Pixmap getFontPixmap(String txt, FreePaint freePaint) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		paint.setTextSize(freePaint.getTextSize());
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = (int) paint.measureText(txt);// 文本宽带
		int h = (int) (fm.descent - fm.ascent);// 文本高度
		//如果文本宽带为0
		if(w == 0){
			h = freePaint.getTextSize();
			w = h;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		// With a stroke color, a bold FILL_AND_STROKE pass is drawn first and the fill color is
		// drawn over it with stroke width 0, which outlines the glyphs. Without one, only the
		// underline, strike and bold flags are applied.
		if (freePaint.getStrokeColor() == null) {
			paint.setUnderlineText(freePaint.getUnderlineText());
			paint.setStrikeThruText(freePaint.getStrikeThruText());
			paint.setFakeBoldText(freePaint.getFakeBoldText());
		} else {
			paint.setColor(getColor(freePaint.getStrokeColor()));
			paint.setStrokeWidth(freePaint.getStrokeWidth());
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);
			canvas.drawText(txt, 0, -fm.ascent, paint);
			paint.setFakeBoldText(false);
		}
		paint.setStrokeWidth(0);
		paint.setColor(getColor(freePaint.getColor()));
		canvas.drawText(txt, 0, -fm.ascent, paint);

		// 将这张图片转化为一张位图Pixmap
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The Android Bitmap is converted to a gdx Pixmap by encoding it as PNG and decoding the
		// bytes; PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] encodedData = baos.toByteArray();
		Pixmap pixmap = new Pixmap(encodedData, 0, encodedData.length);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pixmap;
	}

	/**
	 * Packs float RGBA into an Android ARGB int by scaling each channel to 0 to 255 and
	 * truncating: Color.WHITE gives 0xFFFFFFFF, and an alpha of 0.5 gives 0x7F in the top byte.
	 */
	private int getColor(Color c) {
		return (int) (c.a * 255) << 24 | (int) (c.r * 255) << 16 | (int) (c.g * 255) << 8
				| (int) (c.b * 255);
	}

	/**
     * 实例化每个角色
     */
	private Character createCharacter(String roleId, String actionId,int[] dressIds,String status,String assetType) {
		// Picks the skeleton source in order. With no actionId, it loads the role's own assets, or
		// returns null if roleId is empty too. With an actionId, it loads action assets of
		// assetType. A null skeletonData yields null, and callers clear the matching label on
		// null.
		Character character = null;
		SkeletonData skeletonData = null;
		if (StringUtil.isNull(actionId)) {
			if (StringUtil.isNull(roleId)) {
				return character;
			} else {
				skeletonData = mWaquShowAsset.loadRoleAssets(roleId);
			}
		} else {
			skeletonData = mWaquShowAsset.loadActionAssets(actionId,assetType);
		}

		if (skeletonData != null) {
			// The last argument is true only for "action_peer" assets, which are the second
			// character's. With no roleId, the action is loaded as a gift skeleton; otherwise the
			// role, dresses and action are combined.
			character = new Character(mAvLiveActivity, this, mWaquShowAsset, skeletonData,"action_peer".equals(assetType));
			if (StringUtil.isNull(roleId)) {
				character.loadGiftSkeleton(actionId,status);
			} else {
				//根据角色和装扮,动作Id加载骨骼
				character.loadActionSkeleton(roleId, actionId,dressIds,status);
			}
		}

		return character;
	}

	/**
	 * Returns null for a null role; otherwise it forwards the role's id and dress ids.
	 */
	private Character createCharacter(String actionId, WaquXiuRole waquXiu,String status,String assetType) {
		if (waquXiu == null) {
			return null;
		}
		return createCharacter(waquXiu.roleXiuId, actionId, waquXiu.dressIds, status,assetType);
	}

	/**
	 * 创建两者的运动舞台
	 */
    public void buildActionActor(final ImExtUserInfo extUserInfo,final String status) {
		// Needs a live activity and an action id; checks run on the GL thread inside the runnable.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()
				|| extUserInfo == null || extUserInfo.waquXiu == null
				|| StringUtil.isNull(extUserInfo.waquXiu.actionId)) {
			return;
		}
        Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// For "wqxiu_none", only the action is shown, as the first character with no role
				// and no labels; the second character is left unchanged.
				if ("wqxiu_none".equals(extUserInfo.donate_type)) {
					rightLabel = null;
					leftLabel = null;
					boolean res = checkResourceExist(extUserInfo,null, extUserInfo.waquXiu.actionId, null, "action");
					if (res) {
						mFirstCharacter = createCharacter(null, extUserInfo.waquXiu.actionId, null, status,"action");
					} else {
						mFirstCharacter = null;
					}
					return;
				}
				// The donor fills the first slot and the target fills the second with
				// "action_peer" assets. A null role leaves its slot as it was, and a missing
				// resource clears the slot and its label.
				if (extUserInfo.waquXiu.donateRole!=null){
					boolean res = checkResourceExist(extUserInfo,extUserInfo.waquXiu.donateRole, extUserInfo.waquXiu.actionId,
							extUserInfo.waquXiu.donateRole.dressIds, "action");
					if (res) {
						mFirstCharacter = createCharacter(extUserInfo.waquXiu.actionId, extUserInfo.waquXiu.donateRole,
								status,"action");
						if (mFirstCharacter == null) {
							rightLabel = null;
						}
					} else {
						mFirstCharacter = null;
						rightLabel = null;
					}
				}
				if (extUserInfo.waquXiu.targetRole!=null){
					boolean res = checkResourceExist(extUserInfo,extUserInfo.waquXiu.targetRole, extUserInfo.waquXiu.actionId,
							extUserInfo.waquXiu.targetRole.dressIds, "action_peer");
					if (res) {
						mSecondCharacter = createCharacter(extUserInfo.waquXiu.actionId, extUserInfo.waquXiu.targetRole,
								status,"action_peer");
						if (mSecondCharacter == null) {
							leftLabel = null;
						}
					}else{
						mSecondCharacter = null;
						leftLabel = null;
					}

				}
			}
        });
	}

	/**
	 * 加载默认动作
	 */
	public void buildDefaultAction(final ImExtUserInfo extUserInfo, final WaquXiuDefaultInfo defaultInfo,
								   final String status) {
		// A status other than the four handled below leaves actionId null, and nothing is built;
		// "standing" and "editable" share the stand action.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing() || defaultInfo == null) {
			return;
		}
		String actionId = null;
		switch (status) {
			case "welcome":
				actionId = defaultInfo.welcomeActionId;
				break;
			case "standing":
			case "editable":
				actionId = defaultInfo.standActionId;
				break;
			case "lie":
				actionId = defaultInfo.lieActionId;
				break;
		}
		if (actionId != null) {
			final String id = actionId;
            Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					WaquXiuRole role;
					// The role is chosen by comparing ids, not by status, so if the stand or lie
					// action id equals the welcome id, the anchor role is used instead of the
					// user's own.
					if (id.equals(defaultInfo.welcomeActionId)) {
						role = defaultInfo.anchorRole;
					}else{
						role = defaultInfo.myRole;
					}
					// role may be null here if defaultInfo lacks that role, and then no dress
					// ids are passed.
					boolean res = checkResourceExist(extUserInfo,role, id, role == null ? null : role.dressIds, "action");
					if (res) {
						// On success the default action becomes the editable character; on failure
						// or a null result, myLabel is dropped.
						mEditableCharacter = createCharacter(id, role, status,"action");
						if (mEditableCharacter == null) {
							myLabel = null;
						}
					}else{
						mEditableCharacter = null;
						myLabel = null;
					}
				}
            });
		}
	}

	/**
	 * Requires a donor role; the talker is built from that role, its dresses and the action, with
	 * status "talking".
	 */
	public void buildTalkerAction(final ImExtUserInfo extUserInfo) {
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()
				|| extUserInfo == null || extUserInfo.waquXiu == null
				|| null == extUserInfo.waquXiu.donateRole || StringUtil.isNull(extUserInfo.waquXiu.actionId)) {
			return;
		}
        Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				talkerLabel = null;
				boolean res = checkResourceExist(extUserInfo,extUserInfo.waquXiu.donateRole, extUserInfo.waquXiu.actionId,
						extUserInfo.waquXiu.donateRole.dressIds, "action");
				if (res) {
					// Success sets the name and clears hideTalker, so the screen draws the talker
					// instead of the editable character; failure sets hideTalker, which clears the
					// talker on the next frame.
					setTalkerName(extUserInfo.nickName);
					mTalkingCharacter = createCharacter(extUserInfo.waquXiu.donateRole.roleXiuId,
							extUserInfo.waquXiu.actionId, extUserInfo.waquXiu.donateRole.dressIds,
							"talking", "action");
					hideTalker = false;
				}else {
					hideTalker = true;
					mTalkingCharacter = null;
				}
			}
        });
	}

	/**
	 * The talking character, its stage and its label are actually cleared by WaquShowScreen on the
	 * next frame it renders while not hidden.
	 */
	public void hideTalker(){
		hideTalker = true;
	}
	@Override
	public void dispose() {
		mFirstCharacter = null;
		mSecondCharacter = null;
		if(mWaquStage!=null)
			mWaquStage.clear();
		rightLabel =null;
		leftLabel = null;
		if (!"editable".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
			mEditableCharacter = null;
			myLabel = null;
			if (myStage != null) {
				myStage.clear();
			}
		}
	}

	/**
	 * Builds a description of missing files such as "role:R;action:A;dress:3,5", starts a download
	 * if it is non-empty, and returns whether the action, plus the role when one is given, exists
	 * right now. Dresses are checked only for arrays of exactly seven ids and never affect the
	 * return value.
	 */
	private boolean checkResourceExist(final ImExtUserInfo extUserInfo, WaquXiuRole role, String
			actionId, int[] dressIds, String assetType) {
		com.badlogic.gdx.utils.StringBuilder errorInfo = new com.badlogic.gdx.utils.StringBuilder();
		if (StringUtil.isNull(actionId)) {
			return false;
		}

		if (role != null && !StringUtil.isNull(role.roleXiuId)
				&& !WaquShowAsset.isRoleExist(role.roleXiuId)) { // 角色资源文件检测
			errorInfo.append("role:" + role.roleXiuId + ";");
		}

		if (!WaquShowAsset.isActionExist(assetType,actionId)) { // 动作asset资源文件检测

			errorInfo.append("action:" + actionId + ";");
		}
		//角色装扮检测
		if (dressIds != null && dressIds.length == 7) { // 服装资源文件检测
			for (int i = 0; i < dressIds.length; i++) {
				// A missing dress that is one of the role's default dresses is not reported. If
				// the role exists, its dress.zip is unzipped again into the shared dress directory
				// and the loop moves on.
				if (!WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
					if (isDefaultDress(role.roleXiuId, dressIds[i])) {
						if(WaquShowAsset.isRoleExist(role.roleXiuId)) {
						//角色存在,服装损坏的情况,重新解压
							String dressNameDir = FileHelper.getWaquShowDir() + role.roleXiuId + "/" +
									"dress.zip";
							File desFile = new File(dressNameDir);
							if(desFile.exists()) {
								try {
									FileUtil.upZipFile(desFile, FileHelper.getWaquShowDir() +
											"dress");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						continue;
					}
					// "dress:" is added once, and ids are joined with commas. With ids 3 and 5
					// missing at positions 2 and 4 of seven, the text becomes "dress:3,5,",
					// because only a missing id at the last position skips the comma.
					if (!errorInfo.toString().contains("dress:")) {
						errorInfo.append("dress:");
					}
					if (i == dressIds.length - 1) {
						errorInfo.append(dressIds[i]);
					} else {
						errorInfo.append(dressIds[i] + ",");
					}
				}
			}
		}

		if (StringUtil.isNotNull(errorInfo.toString())) { // 有资源文件不存在时开始下载
			PreviewShow previewShow = new PreviewShow((role == null ? null :
					role.roleXiuId), actionId, dressIds);
			WaquShowDownLoadHelper.downloadWaquShowZip(extUserInfo, previewShow, errorInfo.toString
					(), new WaquShowDownLoadHelper.DownloadWaquShowListener() {

				@Override
				public void onComplete(ImExtUserInfo xiu, PreviewShow previewShow) {
					// A null ImExtUserInfo means no room gift is involved, so the downloaded show
					// becomes the editable character under the fixed label set here. Otherwise the
					// finished gift is queued with RoomGiftsManager to be played.
					if (xiu == null) {
                        Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								setMyName("我");
								mEditableCharacter = createCharacter(previewShow.roleId,
										previewShow.actionId, previewShow.dressIds,
										mAvLiveActivity.getWaquShowHelper().getStatus(),"action");

								if (mEditableCharacter == null) {
									rightLabel = null;
								}
							}
                        });
					} else {
						RoomGiftsManager.getInstance().addGift2Queue(xiu);
					}

				}

				@Override
				public void onFail() {
					LogUtil.d("下载蛙趣秀：   展示失败");
				}
			});
		}

		// The download runs asynchronously, so a false result here leaves character creation to
		// the listener above.
		if (WaquShowAsset.isActionExist(assetType,actionId)) { // 角色asset资源文件检测
			return role == null || StringUtil.isNull(role.roleXiuId)
					|| WaquShowAsset.isRoleExist(role.roleXiuId);
		}
		return false;

	}

	/**
	 * Linear search of the role's default dress ids; a role without parsed ids yields false.
	 */
	private boolean isDefaultDress(String roleXiuId, int dressId) {
		int dress[] = WaquShowAsset.parseRoleDressIds(roleXiuId);
		if (dress != null) {
			for (int s : dress) {
				if (s == dressId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Preview variant: an empty roleId fails at once, the action is checked only when one is
	 * given, and a completed download builds the editable character with status "editable".
	 */
	private boolean checkResourceExist(String roleId, String actionId, int[] dressIds) {
		com.badlogic.gdx.utils.StringBuilder errorInfo = new com.badlogic.gdx.utils.StringBuilder();
		if (StringUtil.isNull(roleId)) {
			return false;
		}
		if (StringUtil.isNotNull(roleId) && !WaquShowAsset.isRoleExist(roleId)) { // 角色资源文件检测
			errorInfo.append("role:" + roleId + ";");
		}
		if (StringUtil.isNotNull(actionId) && !WaquShowAsset.isActionExist("action",actionId)) { // 动作asset资源文件检测
			errorInfo.append("action:" + actionId + ";");
		}
		if (dressIds != null && dressIds.length == 7) { // 服装资源文件检测
			for (int i = 0; i < dressIds.length; i++) {
				if (!WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
					if (isDefaultDress(roleId, dressIds[i])) {
						if(WaquShowAsset.isRoleExist(roleId)) {
							//角色存在,服装损坏的情况,重新解压
							String dressNameDir = FileHelper.getWaquShowDir() + roleId + "/" + "dress.zip";
							File desFile = new File(dressNameDir);
							if(desFile.exists()) {
								desFile.getName();
								try {
									FileUtil.upZipFile(desFile, FileHelper.getWaquShowDir() + "dress");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						continue;
					}
					if (!errorInfo.toString().contains("dress:")) {
						errorInfo.append("dress:");
					}
					if (i == dressIds.length - 1) {
						errorInfo.append(dressIds[i]);
					} else {
						errorInfo.append(dressIds[i] + ",");
					}
				}
			}
		}

		if (StringUtil.isNotNull(errorInfo.toString())) { // 有资源文件不存在时开始下载
			PreviewShow previewShow = new PreviewShow(roleId, actionId, dressIds);
			WaquShowDownLoadHelper.downloadWaquShowZip(null,previewShow, errorInfo.toString(), new
					WaquShowDownLoadHelper.DownloadWaquShowListener() {
						@Override
						public void onComplete(ImExtUserInfo xiu, PreviewShow previewShow) {
                            Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									if (previewShow != null) {
										mEditableCharacter = createCharacter(previewShow.roleId,
												previewShow.actionId, previewShow.dressIds, "editable",
												"action");
										if (mEditableCharacter == null) {
											rightLabel = null;
										}
									}
								}
                            });
						}

				@Override
				public void onFail() {
					LogUtil.d("下载蛙趣秀：   展示失败");
				}
			});

		}
		// Succeeds only if the role exists and, when actionId is non-null, the "action" asset
		// exists too.
		if(!WaquShowAsset.isRoleExist(roleId)){
			return false;
		}
		if(actionId!=null&&!WaquShowAsset.isActionExist("action",actionId)){
			return false;
		}
		return true;

	}

	/**
	 * 预览秀场人物形象
	 */
	public void buildPreviewRole(final String roleId,final String actionId,
								 final int[] dressIds) {
		// The asset check and creation run on the GL thread; a failed check clears the editable
		// character and its label.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				boolean res = checkResourceExist(roleId,actionId, dressIds);
				if (res) {
					mEditableCharacter = createCharacter(roleId, actionId,
							dressIds, "editable", "action");
					if (mEditableCharacter == null) {
						myLabel = null;
					}
				}else{
					mEditableCharacter = null;
					myLabel = null;
				}
			}
		});

	}


	/**
	 * Carries what a download should show once it completes; the download helper hands it back in
	 * onComplete. The dress array is stored by reference.
	 */
	public class PreviewShow {
		public String roleId;
		public String actionId;
		public int[] dressIds;

		public PreviewShow(String roleId, String actionId, int[] dressIds) {
			this.roleId = roleId;
			this.actionId = actionId;
			this.dressIds = dressIds;
		}
	}

	/**
	 * Draws in a fixed order, clear, gift, editable or talker, second, first, then the left and
	 * right labels, so later items cover earlier ones: the first character appears over the
	 * second.
	 */
	final class WaquShowScreen implements Screen {
		@Override
		public void show() {
		}

		@Override
		public void render(float delta) {
			// Only the color buffer is cleared; the clear color is not set here.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			if (mDrawExtra && mExtraSkeleton != null && mSpriteBatch != null && mSkeletonRenderer != null) {
				mExtraSkeleton.updateWorldTransform();
				mSpriteBatch.begin();
				mSkeletonRenderer.draw(mSpriteBatch, mExtraSkeleton);
				mSpriteBatch.end();
			}
			if(!isHide) {
				// While the talker is hidden, its character, stage and label are cleared every
				// frame. The editable character is drawn only when there is no first character or
				// the status is "editable".
				if (hideTalker) {
					mTalkingCharacter = null;
					if (mTalkerStage != null) {
						mTalkerStage.clear();
					}
					talkerLabel = null;
					if (mFirstCharacter == null || "editable".equals(mAvLiveActivity.getWaquShowHelper()
							.getStatus())) {
						if (mEditableCharacter != null && mEditableCharacter.getSkeleton() != null) {
							mEditableCharacter.getSkeleton().updateWorldTransform();
							if (mSpriteBatch != null && mSkeletonRenderer != null) {
								mSpriteBatch.begin();
								mSkeletonRenderer.draw(mSpriteBatch, mEditableCharacter.getSkeleton());
								mSpriteBatch.end();
							}
							if (myLabel != null) {
								if (mEditableCharacter.getSkeleton() != null) {
									// Each label is placed at the skeleton position plus the world
									// position of the bone "jiaodi". The editable and
									// first-character labels start there, while the talker and
									// left labels subtract half their width to center on it.
									Bone bone = mEditableCharacter.getSkeleton().findBone("jiaodi");
									if (bone != null) {
										myLabel.setX(mEditableCharacter.getSkeleton().getX()
												+ bone.getWorldX());
										myLabel.setY(mEditableCharacter.getSkeleton().getY()
												+ bone.getWorldY());
									}
								}
							}
						}
						if (myStage != null) {
							myStage.act();
							myStage.draw();
						}
					}
				}else{
				   // The talker is drawn only while the helper does not ask to hide it; its stage
				   // is drawn only when a talking skeleton exists.
				   if(!mAvLiveActivity.getWaquShowHelper().isNeedHide()) {
					   if (mTalkingCharacter != null && mTalkingCharacter.getSkeleton() != null) {
						   mTalkingCharacter.getSkeleton().updateWorldTransform();
						   if (mSpriteBatch != null && mSkeletonRenderer != null) {
							   mSpriteBatch.begin();
							   mSkeletonRenderer.draw(mSpriteBatch, mTalkingCharacter.getSkeleton());
							   mSpriteBatch.end();
						   }
						   if (talkerLabel != null) {
							   if (mTalkingCharacter.getSkeleton() != null) {
								   Bone bone = mTalkingCharacter.getSkeleton().findBone("jiaodi");
								   if (bone != null) {
									   talkerLabel.setX(mTalkingCharacter.getSkeleton().getX()
											   + bone.getWorldX()-talkerLabel.getWidth()/2);
									   talkerLabel.setY(mTalkingCharacter.getSkeleton().getY()
											   + bone.getWorldY());
								   }
							   }
						   }
						   if (mTalkerStage != null) {
							   mTalkerStage.act();
							   mTalkerStage.draw();
						   }
					   }
				   }
				}
				// Labels are only repositioned here; they are drawn later with mWaquStage, after
				// both characters.
				if (mSecondCharacter != null && mSecondCharacter.getSkeleton() != null) {

					mSecondCharacter.getSkeleton().updateWorldTransform();

					if (mSpriteBatch != null && mSkeletonRenderer != null) {
						mSpriteBatch.begin();
						mSkeletonRenderer.draw(mSpriteBatch, mSecondCharacter.getSkeleton());
						mSpriteBatch.end();
					}

					if (leftLabel != null) {
						if (mSecondCharacter.getSkeleton() != null) {
							Bone bone = mSecondCharacter.getSkeleton().findBone("jiaodi");
							if (bone != null) {
								leftLabel.setX(mSecondCharacter.getSkeleton().getX()
										+ bone.getWorldX()-leftLabel.getWidth()/2);
								leftLabel.setY(mSecondCharacter.getSkeleton().getY()
										+ bone.getWorldY());
							}
						}

					}
				}

				if (mFirstCharacter != null && mFirstCharacter.getSkeleton() != null) {
					mFirstCharacter.getSkeleton().updateWorldTransform();

					if (mSpriteBatch != null && mSkeletonRenderer != null) {
						mSpriteBatch.begin();
						mSkeletonRenderer.draw(mSpriteBatch, mFirstCharacter.getSkeleton());
						mSpriteBatch.end();
					}

					if (rightLabel != null) {
						if (mFirstCharacter.getSkeleton() != null) {
							Bone bone = mFirstCharacter.getSkeleton().findBone("jiaodi");
							if (bone != null) {
								rightLabel.setX(mFirstCharacter.getSkeleton().getX() + bone.getWorldX());
								rightLabel.setY(mFirstCharacter.getSkeleton().getY() + bone.getWorldY());
							}
						}
					}
				}

				// act() runs label actions before draw(), so left and right names appear on top of
				// both characters.
				if (mWaquStage != null) {
					mWaquStage.act();

					mWaquStage.draw();
				}
			}
		}

		@Override
		public void resize(int width, int height) {

		}

		@Override
		public void pause() {

		}

		@Override
		public void resume() {

		}

		@Override
		public void hide() {

		}

		/**
		 * Releases the sprite batch and the waqu and my stages, then drops every character and the
		 * editable, left and right labels.
		 */
		@Override
		public void dispose() {
			if (mSpriteBatch != null) {
                mSpriteBatch.dispose();
            }
			if (mWaquStage != null) {
				mWaquStage.dispose();
			}
			if (myStage != null) {
				myStage.dispose();
			}
			mFirstCharacter = null;
			mSecondCharacter = null;
			mEditableCharacter = null;
			mTalkingCharacter = null;
			rightLabel =null;
			leftLabel = null;
			myLabel = null;
		}
	}
}
