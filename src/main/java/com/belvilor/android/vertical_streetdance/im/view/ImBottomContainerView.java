/*
 * Builds the chat input bar shown under a conversation: a text field, an emoji panel and a media
 * panel with camera and gallery buttons, all inflated from one layout in init. Clicks all route
 * through onClick, which hides the keyboard, swaps the panels and sends typed text. Text and
 * images become TIMMessage objects whose first element is built from the recipient given to
 * setToUserInfo, and are then handed to the SendMsgListener. The camera and gallery flows start
 * activities for result, so the host Activity must forward its onActivityResult here, and the
 * view's Context must be an Activity.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.Constants;
import com.belvilor.android.vertical_streetdance.im.adapter.EmojiAdapter;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.EmojiUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.utils.ImageUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 依附在聊天的底部
 * <p>
 * 包括菜单选择，表情选择相关
 */
public class ImBottomContainerView extends LinearLayout implements View.OnClickListener {

    //底部弹出表情列表
    private LinearLayout mEmojLayout;

    //底部弹出媒体菜单列表
    private LinearLayout mMediaLayout;

    //底部表情按钮
    private ImageButton mEmojBtn;

    //底部媒体按钮
    private ImageButton mPicAddBtn;

    //发送消息的按钮
    private TextView mSendTv;

    //聊天信息输入编辑框
    private EditText mInputEdit;

    //表情列表的ViewPager
    private ViewPager mEmojViewPager;

    //表情列表的每页的数据
    private List<List<String>> emojis;

    //指定页面的表情列表初始化适配器
    private List<EmojiAdapter> emojiAdapters;

    //选中的表情的tab
    private int mCurrentEmjoTab;

    //相机
    private Button mPhotoBtn;

    //选择图片
    private Button mChoosePicBtn;

    //用于选择图片、开启相机拍照的request code
    private static final int FOR_START_CAMERA = 101;
    /**
     * Each flow has its own request code so onActivityResult can tell them apart: gallery pick is
     * 100, camera capture 101 and preview 102.
     */
    private static final int FOR_SELECT_PHOTO = 100;
    private static final int FOR_PHOTO_PREVIEW = 102;

    //图片发送在本地的localPath
    private String mStrPhotoPath;

    //用于管理输入法键盘
    private InputMethodManager inputKeyBoard;

    //页面上下文
    private Context mContext;

    //发送消息的监听回调
    private SendMsgListener mListener;

    /**
     * Current session user, read once in init.
     */
    private UserInfo mUserInfo;

    /**
     * Recipient passed to ImExtUserInfo.getCustomExtElem for every outgoing text and image
     * message; it stays null until setToUserInfo is called.
     */
    private UserInfo mToUserInfo;

    /**
     * Every constructor ends in init, so inflation, view lookup and listener wiring are the same
     * however the view is created.
     */
    public ImBottomContainerView(Context context) {
        super(context);
        init(context);
    }


    public ImBottomContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Version 11
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    @TargetApi(11)
    public ImBottomContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * 设置发送图片,文本消息等消息的监听器
     *
     * @param listener
     */
    public void setOnSendMsgListener(SendMsgListener listener) {
        // Sending checks this for null, so until a listener is set, outgoing text and images are
        // dropped with no notice.
        this.mListener = listener;
    }

    /**
     * The order matters: the child views must be found before setListeners and initViewPager use
     * them.
     */
    private void init(Context context) {
        this.mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.live_im_bottom_container_view, this);

        // 初始化界面元素
        mEmojLayout = (LinearLayout) this.findViewById(R.id.ll_emojis);
        mMediaLayout = (LinearLayout) this.findViewById(R.id.ll_media);

        mEmojBtn = (ImageButton) this.findViewById(R.id.btn_emoji);
        mPicAddBtn = (ImageButton) this.findViewById(R.id.btn_media_pls);

        mSendTv = (TextView) this.findViewById(R.id.tv_send_msg);
        mInputEdit = (EditText) this.findViewById(R.id.et_msg_input);
        mEmojViewPager = (ViewPager) this.findViewById(R.id.v_emoj_view_pager);

        mPhotoBtn = (Button) this.findViewById(R.id.btn_camera);
        mChoosePicBtn = (Button) this.findViewById(R.id.btn_send_photo);

        // Kept for hideMsgIputKeyboard, which needs it to close the soft keyboard.
        inputKeyBoard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        mUserInfo = Session.getInstance().getCurUserInfo();
        setListeners();

        initViewPager();
        initPhotoBtn();
    }

    /**
     * 相机按钮初始化
     *
     */
    private void initPhotoBtn() {
        // The camera row is hidden only when the host is AvLiveActivity and the session user is a
        // live creator and not a sid user; any exception while reading the session is logged and
        // leaves the row as inflated.
        try {
            // 区分直播类型
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if ((mContext instanceof AvLiveActivity) && !userInfo.isSidUser() && userInfo.isLiveCreater) {
                //直播创建者，没有拍照功能
                this.findViewById(R.id.ll_carema).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.ll_carema).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 设置发送消息的目标对象
     *
     * @param to
     */
    public void setToUserInfo(UserInfo to) {
        this.mToUserInfo = to;
    }

    /**
     * Resets the bar to plain typing: text field shown, both panels hidden.
     */
    public void initBottomView() {
        mInputEdit.setVisibility(View.VISIBLE);
        mEmojLayout.setVisibility(View.GONE);
        mMediaLayout.setVisibility(View.GONE);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // Clicks on the container itself also reach onClick but match no branch, so they do
        // nothing.
        this.setOnClickListener(this);

        mEmojBtn.setOnClickListener(this);

        mSendTv.setOnClickListener(this);
        mPicAddBtn.setOnClickListener(this);

        mChoosePicBtn.setOnClickListener(this);
        mPhotoBtn.setOnClickListener(this);

        mInputEdit.setOnClickListener(this);
    }

    /**
     * Must be called by the host Activity. Results other than RESULT_OK are ignored, and each
     * request code leads to sendPicMsg only once a usable file path is found.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FOR_START_CAMERA) {
                // mStrPhotoPath was set by startCamera before the capture intent ran; the
                // existence check skips sending when the camera wrote no file there.
                if (!StringUtil.isNull(mStrPhotoPath)) {
                    File file = new File(mStrPhotoPath);
                    if (file.exists()) {
                        sendPicMsg(mStrPhotoPath);
                    }
                }
            } else if (requestCode == FOR_SELECT_PHOTO) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bm, null, null));
                    }
                    // The gallery returns a content Uri; ImageUtil turns it into a file path, and
                    // a null path means nothing is sent.
                    String photoFilePath = ImageUtil.getRealPathFromUri(mContext, uri);
                    if (photoFilePath != null) {
                        sendPicMsg(photoFilePath);
                    }
                }
            } else if (requestCode == FOR_PHOTO_PREVIEW) {
                // The preview result is sent only when a listener exists and the intent carries a
                // "filePath" extra.
                if (data != null && mListener != null) {
                    String filePath = data.getStringExtra("filePath");
                    if (filePath != null) {
                        sendPicMsg(filePath);
                    }
                }
            }
        }
    }

    /**
     * Builds the image message with the recipient element first and the image element second. It
     * is forwarded only when addElement returns 0 for the image; any other return drops it with no
     * notice.
     */
    private void sendPicMsg(String strPath) {
        if (mListener != null) {
            TIMMessage timMessage = new TIMMessage();
            timMessage.addElement(ImExtUserInfo.getCustomExtElem(mToUserInfo));

            TIMImageElem timImgElem = new TIMImageElem();
            timImgElem.setLevel(1);
            timImgElem.setPath(strPath);
            if (timMessage.addElement(timImgElem) == 0) {
                mListener.sendImageMsg(timMessage);
            }
        }
    }

    /**
     * 底部菜单的点击的监听事件
     */
    @Override
    public void onClick(View v) {
        // Hides the keyboard first, then shows the emoji panel after 50 ms and closes the media
        // panel at once. A second tap while the panel is open leaves it open.
        if (mEmojBtn == v) {
            hideMsgIputKeyboard();
            if (mEmojLayout.getVisibility() != View.VISIBLE) {
                mEmojLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
            mMediaLayout.setVisibility(View.GONE);
        } else if (mSendTv == v) {
            mEmojLayout.setVisibility(View.GONE);
            mMediaLayout.setVisibility(View.GONE);
            // The field is cleared even when sendText rejects the text, so flagged or too-long
            // input is lost.
            String msg = mInputEdit.getText().toString();
            sendText(msg);
            mInputEdit.setText("");
        } else if (mPicAddBtn == v) {
            // Same pattern as the emoji branch: the keyboard is hidden, the media panel appears 50
            // ms later and the emoji panel closes.
            hideMsgIputKeyboard();
            if (mMediaLayout.getVisibility() != View.VISIBLE) {
                mMediaLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMediaLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
            mEmojLayout.setVisibility(View.GONE);
        } else if (mChoosePicBtn == v) {
            selectPhoto();
        } else if (mPhotoBtn == v) {
            startCamera();
        } else if (mInputEdit == v) {
            mEmojLayout.setVisibility(View.GONE);
            mMediaLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 选择图片
     */
    private void selectPhoto() {
        // The cast needs the view's Context to be an Activity. The picked image comes back in
        // onActivityResult under FOR_SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) mContext).startActivityForResult(intent, FOR_SELECT_PHOTO);
    }

    /**
     * 发送消息的逻辑控制
     *
     * @param str 消息的正文
     */
    private void sendText(String str) {
        // Does nothing when StringUtil.isNull rejects the text. Otherwise the text must pass both
        // SensitiveWordManager checks and the size limit before a message is built.
        if (!StringUtil.isNull(str)) {
            if (!SensitiveWordManager.getInstance().hasSensitiveWord(str) && !SensitiveWordManager.getInstance().hasIllegalNickname(str)) {
                try {
                    byte[] arrayStr = str.getBytes("utf8");
                    // The limit counts UTF-8 bytes, not characters: 1000 ASCII letters pass, but
                    // 400 CJK characters at 3 bytes each make 1200 bytes and are rejected.
                    if (arrayStr.length > 1024) {
                        CommonUtil.showToast("\u6d88\u606f\u592a\u957f\uff0c\u6700\u591a1024\u4e2a\u5b57\u7b26");
                        return;
                    }
                } catch (Exception e) {
                    // An encoding failure aborts the send without telling the user.
                    e.printStackTrace();
                    return;
                }
                //发送消息
                TIMMessage msg = new TIMMessage();//创建消息实例
                // As with images, the recipient element goes in first and the text element after
                // it.
                msg.addElement(ImExtUserInfo.getCustomExtElem(mToUserInfo));
                TIMTextElem textElem = new TIMTextElem();//创建消息元素
                textElem.setText(str);//设置消息文本
                msg.addElement(textElem);

                if (this.mListener != null) {
                    this.mListener.sendTextMsg(msg);
                }
            } else {
                CommonUtil.showToast("\u5185\u5bb9\u5305\u542b\u654f\u611f\u8bcd");
            }
        }
    }

    public void hideMsgIputKeyboard() {
        // The whole softInputMode is compared to SOFT_INPUT_STATE_HIDDEN, so hiding is skipped
        // only when the mode is exactly that value. With adjust flags OR'd in, it still hides.
        // With no focused view, nothing happens.
        if (((Activity) mContext).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = ((Activity) mContext).getCurrentFocus();
            if (view != null) {
                inputKeyBoard.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 启动拍照
     */
    private void startCamera() {
        // Needs mounted external storage. It creates the image directory if needed, stores the
        // target path in mStrPhotoPath for onActivityResult, and passes it as EXTRA_OUTPUT so the
        // camera writes the full image there.
        if (android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File mPhotoFile = new File(Constants.TENCENT_IMAG_DIR);
                if (!mPhotoFile.exists()) {
                    mPhotoFile.mkdirs();
                }
                // The name is the directory plus getFileName's "_yyyyMMdd_HHmmss" stamp, so two
                // captures within the same second share one path.
                mStrPhotoPath = Constants.TENCENT_IMAG_DIR + getFileName() + ".jgp";
                intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mStrPhotoPath)));
                ((Activity) mContext).startActivityForResult(intent, FOR_START_CAMERA);
            } catch (Exception e) {
                // Any failure while creating the directory, building the Uri or starting the
                // camera shows a toast instead of crashing.
                CommonUtil.showToast("\u542f\u52a8\u7167\u76f8\u673a\u5931\u8d25");
            }
        } else {
            CommonUtil.showToast("sd\u5361\u4e0d\u5b58\u5728");
        }
    }

    /**
     * 使用当前系统时间作为上传图片的名称
     *
     * @return
     */
    private String getFileName() {
        // The format yields a leading underscore followed by the date and time to the second.
        Date date = new Date(System.currentTimeMillis()); //系统当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    /**
     * 初始化表情列表的页面
     */
    private void initViewPager() {
        // Emoji data lives in the EmojiUtil singleton and is loaded on first use. The pager holds
        // a transparent placeholder, one 7-column GridView per emoji page, then a second
        // placeholder, and starts at index 1.
        LogUtil.d("-------------emoj data--------------");
        if (CommonUtil.isEmpty(EmojiUtil.getInstace().mEmojiPageList)) {
            EmojiUtil.getInstace().initData();
        }
        this.emojis = EmojiUtil.getInstace().mEmojiPageList;
        final List<View> pageViews = new ArrayList<View>();
        View nullView = new View(mContext);
        nullView.setBackgroundColor(getResources().getColor(R.color.transparent));
        pageViews.add(nullView);
        this.emojiAdapters = new ArrayList<EmojiAdapter>();
        for (int i = 0; i < this.emojis.size(); i++) {
            GridView view = new GridView(mContext);
            EmojiAdapter adapter = new EmojiAdapter(mContext, this.emojis.get(i));
            view.setAdapter(adapter);
            emojiAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the adapter at mCurrentEmjoTab, not from parent, so it
                    // depends on onPageSelected keeping the tab in step. The field's default of 0
                    // matches the start page 1.
                    String strEmoji = (String) emojiAdapters.get(mCurrentEmjoTab).getItem(position);
                    // This sentinel item works as backspace. With the cursor at 0, or an empty
                    // field, it deletes nothing.
                    if(strEmoji.equals("EMOJI_DELETE_NAME")) {
                        if (!TextUtils.isEmpty(mInputEdit.getText())) {
                            int selection = mInputEdit.getSelectionStart();
                            String strInputText = mInputEdit.getText().toString();
                            if (selection > 0) {
                                // 光标前一个字符为"]"时整体删除表情
                                String strText = strInputText.substring(selection - 1, selection);
                                // If the character before the cursor is "]" and a "[" comes
                                // earlier, the whole bracketed code goes at once. For example, in
                                // "hi[smile]" with the cursor at 9, lastIndexOf gives 2,
                                // delete(2,9) leaves "hi", and otherwise one character is removed.
                                int start = strInputText.lastIndexOf("[", selection - 1);
                                if ("]".equals(strText) && start >= 0) {
                                    mInputEdit.getText().delete(start, selection);
                                } else {
                                    mInputEdit.getText().delete(selection - 1, selection);
                                }
                            }
                        }
                    } else {
                        // The emoji span is appended at the end of the text, not at the cursor,
                        // and a null span adds nothing.
                        SpannableString spannableString = EmojiUtil.getInstace().addEmoji(mContext, strEmoji);
                        if (spannableString != null) {
                            mInputEdit.append(spannableString);
                        }
                    }
                }
            });

            view.setBackgroundColor(Color.TRANSPARENT);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setNumColumns(7);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            // 为每个表情选择页添加GridView
            pageViews.add(view);
        }
        View nullView2 = new View(mContext);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
        mEmojViewPager.setAdapter(new ViewPagerAdapter(pageViews));
        mEmojViewPager.setCurrentItem(1);
        mEmojViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tab is position - 1, so with 3 emoji pages, pages 1..3 map to adapters 0..2.
                // Landing on placeholder 0 or 4 sets a tab of -1 or 3 for a moment, until the
                // bounce to 1 or 3 calls onPageSelected again and fixes it.
                mCurrentEmjoTab = position - 1;
                if (position == (pageViews.size() - 1) || position == 0) {
                    if (position == 0) {
                        mEmojViewPager.setCurrentItem(position + 1);// 设置到第一屏
                    } else {
                        mEmojViewPager.setCurrentItem(position - 1);// 设置到倒数第一屏
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves the fixed, prebuilt list of page views. Each page's key object is the view itself,
     * which is why isViewFromObject compares identity and instantiateItem and destroyItem simply
     * add and remove the stored view.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        public int getCount() {
            return pageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the default, which reports every page as unchanged, so
            // notifyDataSetChanged does not rebuild pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * 发送Im消息的监听接口
     */
    public interface SendMsgListener {
        /**
         * The implementer sends the message; it arrives fully built, with the recipient element
         * first.
         */
        void sendImageMsg(TIMMessage msg);

        void sendTextMsg(TIMMessage msg);
    }
}
