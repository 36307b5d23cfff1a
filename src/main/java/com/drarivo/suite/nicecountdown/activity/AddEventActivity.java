/*
 * Lets the user create or edit a countdown: it reads an optional CountDown, a list position and an
 * edit flag from the launching Intent, fills the title, date, repeat, colour and background-image
 * controls from them or from defaults, and lets each be changed. Title, date and repeat each swap
 * a summary text for an animated editor, and dateExpanded, repeatExpanded and focusedView record
 * which editor is open, so opening one closes the others and a tap outside closes the open one.
 * Pictures, colours and camera shots return through onActivityResult under request codes 0 to 3.
 * The done button copies every control into the entity, saves it, posts EventBus events and
 * schedules a reminder before finishing. An accelerometer listener, registered in onResume and
 * removed in onPause, drives the background image's scrolling.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.garvinex.suite.utils.storage.DirUtils;
import com.garvinex.suite.utils.resource.ResourceUtils;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.bus.event.ModelEvent;
import com.drarivo.suite.nicecountdown.bus.event.Size;
import com.drarivo.suite.nicecountdown.constant.PathConstants;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.helper.ReminderScheduler;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.SoftInputUtils;
import com.drarivo.suite.nicecountdown.utils.StringUtils;
import com.drarivo.suite.nicecountdown.utils.ViewAnimator;
import com.drarivo.suite.nicecountdown.widget.accelerometer.AccelerometerImageView;
import com.drarivo.suite.nicecountdown.widget.edtv.ClearEditText;
import com.drarivo.suite.nicecountdown.widget.wheel.DatePickerView;
import com.drarivo.suite.nicecountdown.widget.wheel.RepeatPicker;

import java.io.File;
import java.util.Random;

import de.greenrobot.event.EventBus;

public class AddEventActivity extends LockGuardActivity {
    public static final String TAG = AddEventActivity.class.getSimpleName();

    private RelativeLayout containerLayout;

    private ImageButton backButton;
    private ImageButton finishButton;
    private ProgressBar progressBar;
    private AccelerometerImageView accelerometerImage;
    private ImageView selectOwnView;
    private ImageView selectNetView;
    /**
     * Editor layout that is open (titleLayout, dateLayout or repeatLayout) or null; set by the
     * summary click listeners, cleared by the hide methods, and read by onTouchEvent to pick which
     * editor to close.
     */
    private View focusedView;

    /**
     * Title part
     */
    private TextView titleText;
    private LinearLayout titleLayout;
    private ClearEditText titleInput;

    /**
     * Date part
     */
    private TextView dateText;
    private LinearLayout dateLayout;
    private DatePickerView datePicker;

    /**
     * Repeat part
     */
    private RelativeLayout repeatContainer;
    private TextView repeatText;
    private LinearLayout repeatLayout;
    private RepeatPicker repeatPicker;

    /**
     * Color part
     */
    private TextView colorText;
    private RelativeLayout colorContainer;

    /**
     * bottom image list
     */
    private HorizontalScrollView picScroll;
    private LinearLayout picGroup;
    /**
     * One selection marker per built-in picture, filled by loadThumbnails; the thumbnail clicks
     * and the gallery and net results clear all of them, so at most one stays selected.
     */
    private ImageView[] thumbRadios;

    /**
     * Countdown being edited, or null for a new one until the done button creates it.
     */
    private CountDown entity;
    /**
     * List position sent back in the Size and ModelEvent events when editing; defaults to 0.
     */
    private int position;
    /**
     * Chooses between updating the existing entity and creating a new one on save.
     */
    private boolean isEdit;

    /**
     * 选取图片用的popup
     */
    private FrameLayout bgFrame;
    private PopupWindow popupWindow;
    LinearLayout popupContent;
    Button cameraButton;
    Button galleryButton;
    Button cancelButton;

    /**
     * 图片和ImageLoader的设置
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions assetImageOptions;
    private DisplayImageOptions netImageOptions;

    // 照相得到的图片的URI
    private Uri cameraUri;

    /**
     * Last confirmed date in normal form and its type, where 0 shows the normal string and any
     * other value the getChinaDateString form; both are handed to initPicker each time the date
     * editor opens.
     */
    private String dateValue;
    private int dateType;
    /**
     * Default background for a new countdown; thumbnail, gallery, camera and net picks replace it,
     * and its uri scheme picks the loader options in loadImage.
     */
    private String imageUrl = "assets://pictures/love_8.jpg";
    /**
     * Colour string in a form Color.parseColor accepts; a new countdown replaces it with a random
     * entry of array_color.
     */
    private String colorHex = "#E610BDDC";

    // accelerometer sensor
    private SensorManager sensorManager;
    /**
     * Guards against registering the listener twice or unregistering it when it isn't registered.
     */
    private boolean sensorRegistered = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_event);

        containerLayout = (RelativeLayout) findViewById(R.id.container);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        finishButton = (ImageButton) findViewById(R.id.btn_finish);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        accelerometerImage = (AccelerometerImageView) findViewById(R.id.bg_image);
        selectOwnView = (ImageView) findViewById(R.id.select_from_own);
        selectNetView = (ImageView) findViewById(R.id.select_from_net);
        repeatContainer = (RelativeLayout) findViewById(R.id.repeat);
        colorContainer = (RelativeLayout) findViewById(R.id.color);

        titleText = (TextView) findViewById(R.id.title_current);
        dateText = (TextView) findViewById(R.id.date_current);
        repeatText = (TextView) findViewById(R.id.repeat_current);
        colorText = (TextView) findViewById(R.id.color_current);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        repeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
        picScroll = (HorizontalScrollView) findViewById(R.id.bottom_pic_layout);

        titleInput = (ClearEditText) findViewById(R.id.title_input);
		titleInput.setTypeface(FontUtils.getTypeface());
        datePicker = (DatePickerView) findViewById(R.id.date_picker);
        repeatPicker = (RepeatPicker) findViewById(R.id.repeat_picker);

        picGroup = (LinearLayout) findViewById(R.id.bottom_img_group);
        bgFrame = (FrameLayout) findViewById(R.id.back_ground_frame);

        // Inflated once and reused by every PopupWindow that showPicSourcePopup creates; its
        // buttons get fresh listeners each time the popup opens.
        popupContent = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_take_photo_type, null);
        cameraButton = (Button) popupContent.findViewById(R.id.take_photo_by_camera);
        galleryButton = (Button) popupContent.findViewById(R.id.take_photo_by_sd);
        cancelButton = (Button) popupContent.findViewById(R.id.cancel_btu);

		loadThumbnails();

		// bindEntity reads entity and calls loadImage with imageLoader, both set in initServices,
		// so that method must already have run.
		bindEntity();
    }

    @Override
    protected void initServices() {
        imageLoader = ImageLoader.getInstance();
        // Asset pictures are cached only in memory, while file, network and content images are
        // also cached on disk; both decode to RGB_565, two bytes per pixel instead of four.
        assetImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//内存中是否缓存
                .cacheOnDisc(false)//硬盘中是否缓存
                .bitmapConfig(Bitmap.Config.RGB_565)//图片样式
                .build();
        netImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//内存中是否缓存
                .cacheOnDisc(true)//硬盘中是否缓存
                .bitmapConfig(Bitmap.Config.RGB_565)//图片样式
                .build();

        Intent intent = getIntent();
        // Every extra is optional: without ENTITY a new countdown is built, POSITION falls back to
        // 0 and IS_EDIT to false.
        entity = (CountDown) intent.getSerializableExtra("ENTITY");
        position = intent.getIntExtra("POSITION", 0);
        isEdit = intent.getBooleanExtra("IS_EDIT", false);

        initSensor();
    }

    @Override
    protected void bindListeners() {
        // Thumbnail markers get their listeners in loadThumbnails and the popup buttons in
        // showPicSourcePopup, so only the fixed controls are wired here.
        titleText.setOnClickListener(titleClickListener);
        dateText.setOnClickListener(dateClickListener);
        repeatText.setOnClickListener(repeatClickListener);
        titleInput.setOnEditorActionListener(editorActionListener);
        selectNetView.setOnClickListener(netPicClickListener);
        selectOwnView.setOnClickListener(localPicClickListener);
        colorText.setOnClickListener(colorClickListener);
        finishButton.setOnClickListener(doneClickListener);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * Fills the controls from the entity when one was passed; otherwise it picks a random colour
     * and the default picture and takes the picker's current date. Both branches then read the
     * date type back from the picker so the summary shows the form the picker settled on.
     */
    private void bindEntity() {
        if (entity != null) {
            titleText.setText(entity.title);
            titleInput.setText(entity.title);
            // Puts the cursor after the last character; entity.title must be non-null here or
            // length throws.
            titleInput.setSelection(entity.title.length());

            datePicker.initPicker(entity.dateType, entity.normalDate);
            repeatPicker.setRepeatIndex(entity.repeatType);

            dateValue = entity.normalDate;
            dateType = entity.dateType;
            imageUrl = entity.imagePath;
            colorHex = entity.color;

            loadImage(imageUrl, accelerometerImage);
        } else {
            String[] colorArray = StringUtils.getStringArray(R.array.array_color);
            // nextInt(length) yields 0 to length-1, so a five-entry array gives an index from 0 to
            // 4; an empty array would throw.
            colorHex = colorArray[new Random().nextInt(colorArray.length)];

            dateValue = datePicker.getNormalDateString();
            imageUrl = "assets://pictures/love_8.jpg";
            loadImage(imageUrl, accelerometerImage);
        }

        // Taken from the picker in both cases, not from the entity, so the summary matches
        // whatever initPicker accepted.
        dateType = datePicker.getPickerDateType();
        if (dateType == 0) {
            dateText.setText(datePicker.getNormalDateString());
        } else {
            dateText.setText(datePicker.getChinaDateString());
        }
        repeatText.setText(repeatPicker.getPickRepeatText());
        colorText.setBackgroundColor(Color.parseColor(colorHex));
    }

    public void loadImage(String uri, AccelerometerImageView imageView) {
        if (uri.startsWith("http://")) {
            imageLoader.displayImage(uri, imageView, netImageOptions, imageLoadListener);
        } else if (uri.startsWith("file://")) {
            imageLoader.displayImage(uri, imageView, netImageOptions, imageLoadListener);
        } else if (uri.startsWith("assets://")) {
            imageLoader.displayImage(uri, imageView, assetImageOptions, imageLoadListener);
        } else {
            imageLoader.displayImage(uri, imageView, netImageOptions, imageLoadListener);
        }
    }

    /**
     * Shows the progress bar while a load runs and hides it on success, failure or cancel alike.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }
    };

	private void loadThumbnails() {
		// Clears earlier rows so a second call does not duplicate the list.
		picGroup.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		String picList = "baby_6,baby_7,baby_8,birthday_6,birthday_7,birthday_8,exam_6,exam_7,exam_8,"
				+ "holiday_6,holiday_7,holiday_8,loseweight_6,loseweight_7,loseweight_8,"
				+ "love_6,love_7,love_8,memory_6,memory_7,memory_8,more_6,more_7,more_8,work_6,work_7,work_8";
		String[] imgArray = picList.split(",");

		// The radio at index i of thumbRadios belongs to imgArray[i].
		thumbRadios = new ImageView[imgArray.length];
		for (int i = 0; i < imgArray.length; i++) {
			View rootView = inflater.inflate(R.layout.img_layout, null);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
			imageView.setBackgroundResource(ResourceUtils.getInstance(getContext()).getDrawableId(imgArray[i] + "_thumb"));

			thumbRadios[i] = (ImageView) rootView.findViewById(R.id.radio);
			thumbRadios[i].setTag(imgArray[i]);
			thumbRadios[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String uri = "assets://pictures/" + v.getTag() + ".jpg";
					// Clicking the picture already shown skips the reload, but the analytics event
					// below is still sent.
					if (!uri.equals(imageUrl)) {
						for (int i = 0; i < thumbRadios.length; i++) {
							thumbRadios[i].setSelected(false);
						}
						v.setSelected(true);
						imageUrl = uri;
						// Scrolling stays off for the new image until registerSensor turns it on
						// again, which only happens on a resume after a pause.
						accelerometerImage.setScrollingEnable(false);
						loadImage(imageUrl, accelerometerImage);
					}
					MobclickAgent.onEvent(getActivity(), "SelectPicType", "pic");
				}
			});

			picGroup.addView(rootView);
		}

		picScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * Request code 1; the chosen picture uri comes back as the picture extra in onActivityResult.
	 */
	OnClickListener netPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getActivity(), "SelectPicType", "net");

			Intent intent = new Intent(getContext(), LivePictureActivity.class);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
		}
	};

	OnClickListener localPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getActivity(), "SelectPicType", "local");

			showPicSourcePopup();
		}
	};

	/**
	 * Dims the screen by fading bgFrame to half opacity, then shows a new bottom-anchored
	 * PopupWindow; however it is dismissed (outside touch, a bgFrame tap or a button), the dismiss
	 * listener hides bgFrame again.
	 */
	private void showPicSourcePopup() {
		bgFrame.setVisibility(View.VISIBLE);
		fadeIn(bgFrame);

		popupWindow = new PopupWindow(popupContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(containerLayout, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.notify_dialog);
		popupWindow.setOutsideTouchable(true);
		// Applies the animation style and outside-touch setting, which were set after
		// showAtLocation.
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bgFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.setting_notify_background_out));
				bgFrame.setVisibility(View.GONE);
			}
		});
		bgFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the camera permission it only asks for it under request code 1000 and
				// returns, leaving the popup open; onRequestPermissionsResult repeats the capture
				// steps once it is granted, so both copies must stay in step.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					String[] permissions = new String[] { Manifest.permission.CAMERA };
					ActivityCompat.requestPermissions(getActivity(), permissions, 1000);
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// Named by the current millisecond count, so each capture gets its own file.
					File file = new File(getImageCacheDir(), System.currentTimeMillis() + ".png");
					cameraUri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", file);
				} else {
					File file = new File(getImageCacheDir(), System.currentTimeMillis() + ".png");
					cameraUri = Uri.fromFile(file);
				}
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// Lets the camera app read and write the content uri it is given.
				takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Request code 3: onActivityResult then shows cameraUri, which the camera app has
				// filled.
				startActivityForResult(takePictureIntent, 3);
				popupWindow.dismiss();
			}
		});
		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				// 从相册选取图片动作
				Intent photosIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photosIntent, 0);
				getActivity().overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Prefers the image loader library's own cache directory under photoPath; only when that
	 * returns null does it build rootDir plus photoPath itself and create it with mkdirs if
	 * missing.
	 */
	private String getImageCacheDir() {
		File cachePath = StorageUtils.getOwnCacheDirectory(getActivity(), PathConstants.photoPath);
		if (cachePath == null) {
			String dir = DirUtils.getRootDir(getActivity());
			dir += File.separator + PathConstants.photoPath;
			cachePath = new File(dir);
			if (cachePath.exists() == false) {
				cachePath.mkdirs();
			}
		}
		return cachePath.getAbsolutePath();
	}

	/**
	 * Request code 2; the colour string comes back as the color extra.
	 */
	OnClickListener colorClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getActivity(), "SelectDaysColor");

			Intent colorIntent = new Intent(getContext(), EventColorSelectorActivity.class);
			startActivityForResult(colorIntent, 2);
			getActivity().overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
		}
	};

	/**
	 * Copies every control into the entity, creating one when adding, computes the notify time,
	 * saves, informs subscribers through EventBus, schedules the reminder and finishes after 250
	 * ms.
	 */
	OnClickListener doneClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getActivity(), "AddDone");

			if (entity == null) {
				entity = new CountDown();
			}

			entity.title = titleInput.getText().toString();
			entity.dateType = datePicker.getPickerDateType();
			// For type 0 the notify time is the picked date itself; otherwise chinaDate is stored
			// too and the notify time is the next anniversary computed from the normal date.
			if (entity.dateType == 0) {
				entity.normalDate = datePicker.getNormalDateString();
				entity.notifyTime = entity.normalDate;
			} else {
				entity.normalDate = datePicker.getNormalDateString();
				entity.chinaDate = datePicker.getChinaDateString();
				entity.notifyTime = CountdownDates.getNextAnniversary(entity.normalDate);
			}
			entity.repeatType = repeatPicker.getPickRepeat();
			entity.imagePath = imageUrl;
			entity.color = colorHex;
			// updateNextNotifyTime returns the entity to keep using, so its result is reassigned
			// before saving.
			entity = DateUtils.updateNextNotifyTime(entity);

			// Edits post Size(0, position) and a ModelEvent carrying the saved entity; new entries
			// post Size(2, 0) instead.
			if (isEdit) {
				entity.save();
				EventBus.getDefault().post(new Size(0, position));
				EventBus.getDefault().post(new ModelEvent(entity, position));
			} else {
				// countId and sort both come from the clock; intValue keeps only the low 32 bits
				// of the millisecond count, e.g. 4294967301 becomes 5, so sort can also be
				// negative.
				entity.countId = System.currentTimeMillis();
                Long created = System.currentTimeMillis();
				entity.sort = created.intValue();
				entity.save();
				EventBus.getDefault().post(new Size(2, 0));
			}
			new ReminderScheduler(getContext()).onEventReminder(entity);

			// Leaves the screen up briefly after saving; finish then plays the slide-down exit.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().finish();
				}
			}, 250);
		}
	};

    /**
     * Leaves without saving; the overridden finish plays the exit animation.
     */
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

	/**
	 * Opens the title editor and closes whichever of the date or repeat editors is open, so only
	 * one editor is expanded at a time.
	 */
	OnClickListener titleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleTitleEdit(true);

            if (dateExpanded) {
                toggleDateSection(false);
            }

            if (repeatExpanded) {
                toggleRepeatSection(false);
            }

            if (focusedView == dateLayout) {
                ViewAnimator.animateIn(repeatContainer);
            }

            focusedView = titleLayout;
		}
	};

    /**
     * Expanding stretches titleLayout from 30% width at its left edge while the summary fades,
     * then shows the keyboard and copies the summary into the input with the cursor at the end.
     * Collapsing copies the input back into the summary at the start and hides the layout once the
     * shrink ends. The date and repeat clicks call this with false whether or not the editor is
     * open, and the text copy runs either way.
     */
    public void toggleTitleEdit(boolean expand) {
        if (expand) {
            expandScaleX(titleLayout, new StartAction() {
                @Override
                public void onStart() {
                    titleLayout.setVisibility(View.VISIBLE);
                    ViewAnimator.animateOut(titleText);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    SoftInputUtils.showSoftInput(getContext());
                    titleInput.setText("" + titleText.getText());
                    titleInput.setSelection(titleText.getText().length());
                }
            });
        } else {
            collapseScaleX(titleLayout, new StartAction() {
                @Override
                public void onStart() {
                    titleText.setText("" + titleInput.getText());
                    titleText.setAlpha(1.0f);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    titleLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * True from the start of the expand animation until the start of the collapse; the other click
     * listeners read it to close this editor.
     */
    private boolean dateExpanded = false;
    OnClickListener dateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleDateSection(true);

            toggleTitleEdit(false);

            if (repeatExpanded) {
                toggleRepeatSection(false);
            }

            focusedView = dateLayout;
		}
	};

    /**
     * Expanding resets the picker to the last confirmed dateType and dateValue and fades out the
     * date summary and the repeat and colour rows, which become GONE when the grow ends.
     * Collapsing stores the picker's values as the confirmed ones and brings those rows back.
     */
    public void toggleDateSection(boolean expand) {
        if (expand) {
            scaleInAnimate(dateLayout, new StartAction() {
                @Override
                public void onStart() {
                    dateExpanded = true;

                    datePicker.initPicker(dateType, dateValue);
                    dateLayout.setVisibility(View.VISIBLE);
                    ViewAnimator.animateOut(dateText);
                    ViewAnimator.animateOut(repeatContainer);
                    ViewAnimator.animateOut(colorContainer);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    repeatContainer.setVisibility(View.GONE);
                    colorContainer.setVisibility(View.GONE);
                }
            });
        } else {
            scaleOutAnimate(dateLayout, new StartAction() {
                @Override
                public void onStart() {
                    dateExpanded = false;

                    // dateValue keeps the normal form even for the other calendar type, because
                    // initPicker receives it together with the type.
                    dateType = datePicker.getPickerDateType();
                    dateValue = datePicker.getNormalDateString();
                    if (dateType == 0) {
                        dateText.setText("" + datePicker.getNormalDateString());
                    } else {
                        dateText.setText("" + datePicker.getChinaDateString());
                    }
                    // The rows must be VISIBLE before animateIn, since the expand end set them
                    // GONE.
                    repeatContainer.setVisibility(View.VISIBLE);
                    colorContainer.setVisibility(View.VISIBLE);
                    ViewAnimator.animateIn(dateText);
                    ViewAnimator.animateIn(repeatContainer);
                    ViewAnimator.animateIn(colorContainer);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    dateLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * True from the start of the repeat editor's expand until the start of its collapse; read by
     * the title and date listeners.
     */
    private boolean repeatExpanded = false;
    OnClickListener repeatClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            toggleRepeatSection(true);

            if (dateExpanded) {
                toggleDateSection(false);
            }

            toggleTitleEdit(false);

            focusedView = repeatLayout;
        }
    };

    /**
     * Expanding hides only the colour row and, after the grow ends, sets the picker from the
     * summary text, so the summary holds the chosen repeat between openings. Collapsing writes the
     * picker's text back into the summary.
     */
    public void toggleRepeatSection(boolean expand) {
        if (expand) {
            scaleInAnimate(repeatLayout, new StartAction() {
                @Override
                public void onStart() {
                    repeatExpanded = true;

                    repeatLayout.setVisibility(View.VISIBLE);
                    ViewAnimator.animateOut(repeatText);
                    ViewAnimator.animateOut(colorContainer);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    colorContainer.setVisibility(View.GONE);
                    repeatPicker.setPickRepeat("" + repeatText.getText());
                }
            });
        } else {
            scaleOutAnimate(repeatLayout, new StartAction() {
                @Override
                public void onStart() {
                    repeatExpanded = false;

                    repeatText.setText("" + repeatPicker.getPickRepeatText());
                    ViewAnimator.animateIn(repeatText);
                    colorContainer.setVisibility(View.VISIBLE);
                    ViewAnimator.animateIn(colorContainer);
                }
            }, new EndAction() {
                @Override
                public void onEnd() {
                    repeatLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Run by the animation helpers in onAnimationStart; the helpers call it unconditionally, so it
     * must not be null.
     */
    public interface StartAction {
        void onStart();
    }

    /**
     * Run by the animation helpers in onAnimationEnd, which Android's Animator also reaches after
     * a cancel; must not be null.
     */
    public interface EndAction {
        void onEnd();
    }

    /**
     * 400 ms grow from 60% scale and half alpha to full, pivoted at the top-left; the overshoot
     * interpolator briefly takes the scale past full size before settling.
     */
    public void scaleInAnimate(View view, final StartAction start, final EndAction end) {
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, scaleXHolder, scaleYHolder);
        animator.setDuration(400);
        view.setPivotX(0f);
        view.setPivotY(0f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                start.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                end.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 200 ms shrink to 20% scale and full transparency at the top-left pivot with the default
     * interpolator; callers hide the view in end, because at alpha 0 it would still take its space
     * in the layout.
     */
    public void scaleOutAnimate(View view, final StartAction start, final EndAction end) {
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.2f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.2f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, scaleXHolder, scaleYHolder);
        animator.setDuration(200);
        view.setPivotX(0f);
        view.setPivotY(0f);
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                start.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                end.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

	/**
	 * Only the keyboard Done action is consumed: it hides the keyboard when an input method is
	 * active and collapses the title editor, while other actions return false so default handling
	 * applies. Unlike hideTitleEdit, it leaves focusedView as it was.
	 */
	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				toggleTitleEdit(false);
				handled = true;
			}

			return handled;
		}
	};

	/**
	 * Only fetches the manager; the listener is registered later, from onResume.
	 */
	private void initSensor() {
		sensorManager = (SensorManager) getSystemService(AddEventActivity.SENSOR_SERVICE);
	}

	/**
	 * Single entry point used by onResume and onPause to start or stop sensor updates.
	 */
	public void setSensorActive(boolean active) {
		if (active) {
			resumeSensor();
		} else {
			pauseSensor();
		}
	}

	private void resumeSensor() {
		registerSensor();
	}

	private void pauseSensor() {
		unregisterSensor();
	}

	/**
	 * No-op without a manager or when already registered. Scrolling is turned on before
	 * registering; a thrown exception is printed and leaves sensorRegistered false, so a later
	 * resume tries again.
	 */
	private void registerSensor() {
		if (sensorManager == null || sensorRegistered) {
			return;
		}
		try {
			setScrollEnabled(true);
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			sensorRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrolling is turned off only after the listener has been removed.
	 */
	private void unregisterSensor() {
		if (sensorManager == null || !sensorRegistered) {
			return;
		}
		try {
			sensorManager.unregisterListener(sensorListener);
			sensorRegistered = false;
			setScrollEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScrollEnabled(boolean enabled) {
		if (accelerometerImage != null) {
			accelerometerImage.setScrollingEnable(enabled);
		}
	}

	/**
	 * Passes only the x-axis acceleration, values[0], on to the background image.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				onAccelerometerChanged(event.values[0]);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void onAccelerometerChanged(float value) {
		if (accelerometerImage != null) {
			accelerometerImage.onAccelerometerChanged(value);
		}
	}

	/**
	 * Stops at half opacity so the frame stays as a dimming layer; the popup's dismiss listener
	 * hides it.
	 */
	private void fadeIn(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.5f);
		animator.setDuration(200);
		animator.start();
	}

	/**
	 * The back-button listener and the delayed finish after saving both come through here, so each
	 * plays no_anim for the screen underneath and activity_down_out for this one.
	 */
	@Override
	public void finish() {
		super.finish();
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.activity_down_out);
	}

	/**
	 * Called from onTouchEvent's delayed runnable; hides the keyboard, collapses the title editor
	 * and clears focusedView so later outside taps close nothing more.
	 */
	public void hideTitleEdit() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(titleInput.getApplicationWindowToken(), 0);
		}

		toggleTitleEdit(false);

        focusedView = null;
	}

    /**
     * Collapses the date editor, which also saves the picker's date as confirmed, and clears
     * focusedView.
     */
    public void hideDateSection() {
        toggleDateSection(false);

        focusedView = null;
    }

    /**
     * Collapses the repeat editor, copying the picked repeat into the summary, and clears
     * focusedView.
     */
    public void hideRepeatSection() {
        toggleRepeatSection(false);

        focusedView = null;
    }

    /**
     * Horizontal-only 200 ms shrink to 30% width anchored at the left edge; expandScaleX is its
     * 400 ms reverse.
     */
    public void collapseScaleX(View view, final StartAction start, final EndAction end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.3f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        animator.setDuration(200);
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                start.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                end.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    public void expandScaleX(View view, final StartAction start, final EndAction end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.0f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        animator.setDuration(400);
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                start.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                end.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

	/**
	 * Activity touch handling only sees touches no child view consumed. Every ACTION_UP returns
	 * true, and when it lands outside the open editor the matching hide method runs 200 ms later;
	 * all other actions go to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isTouchOutside(event) && focusedView != null) {
                // The runnable reads focusedView when it runs, not when posted, so a click that
                // changes the open editor within those 200 ms decides which one closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (focusedView == titleLayout) {
                            hideTitleEdit();
                        } else if (focusedView == dateLayout) {
                            hideDateSection();
                        } else if (focusedView == repeatLayout) {
                            hideRepeatSection();
                        }
                    }
                }, 200);
			}

			break;
		default:
			handled = super.onTouchEvent(event);
			break;
		}

		return handled;
	}

	/**
	 * True when no editor is open or the point lies outside the editor's global visible rectangle,
	 * with the event coordinates cut to int; e.g. a rectangle from (0,100) to (1080,400) and a
	 * touch at y 500 count as outside.
	 */
	private boolean isTouchOutside(MotionEvent event) {
		Rect touchArea = new Rect();
		if (focusedView != null) {
			focusedView.getGlobalVisibleRect(touchArea);
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			if (touchArea.contains(touchX, touchY)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled picker leaves the image and colour
	 * unchanged. Codes: 0 gallery, 1 net picture, 2 colour, 3 camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					Uri selectedImage = intent.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String picturePath;
					// Closed on every path, after the path is read or when reading it fails
					try {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();

						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					imageUrl = "file://" + picturePath;
					loadImage(imageUrl, accelerometerImage);

					// Clearing the markers shows that no built-in picture is chosen.
					for (int i = 0; i < thumbRadios.length; i++) {
						thumbRadios[i].setSelected(false);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 1:
				imageUrl = intent.getStringExtra("picture");
				loadImage(imageUrl, accelerometerImage);

				for (int i = 0; i < thumbRadios.length; i++) {
					thumbRadios[i].setSelected(false);
				}
				break;
			case 2:
				// Color.parseColor throws on a string it cannot parse.
				colorHex = intent.getStringExtra("color");
				colorText.setBackgroundColor(Color.parseColor(colorHex));
				break;
			case 3:
				imageUrl = String.valueOf(cameraUri);
				loadImage(imageUrl, accelerometerImage);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops sensor updates and hides the keyboard whenever the screen leaves the foreground;
	 * onResume registers the sensor again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setSensorActive(false);
		SoftInputUtils.hideSoftInput(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSensorActive(true);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For request 1000 a grant repeats the camera launch of the camera button, then dismisses the
	 * popup that is still open; a denial for which shouldShowRequestPermissionRationale returns
	 * false opens the settings dialog instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						File file = new File(getImageCacheDir(), System.currentTimeMillis() + ".png");
						cameraUri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", file);
					} else {
						cameraUri = Uri.fromFile(new File(getImageCacheDir(), System.currentTimeMillis() + ".png"));
					}
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(takePictureIntent, 3);
					popupWindow.dismiss();
				} else {
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
					if (! showRationale) {
						showPermissionDialog();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Non-cancelable dialog: confirm opens this app's details page in the system settings under
	 * request code 1000, which onActivityResult ignores; cancel ends the process with
	 * System.exit(0).
	 */
	private void showPermissionDialog() {
		new AlertDialog.Builder(this).setPositiveButton(getString(R.string.permission_dialog_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context context = getContext();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", context.getPackageName(), null));
						startActivityForResult(intent, 1000);
					}
				}
			).setNegativeButton(getString(R.string.permission_dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				})
			.setCancelable(false)
			.setMessage(getString(R.string.permission_dialog_content))
			.show();
	}

}
