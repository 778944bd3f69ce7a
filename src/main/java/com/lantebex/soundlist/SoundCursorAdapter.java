/*
 * Adapts a database cursor of sounds to list rows and drives start, stop and switch playback from
 * taps on those rows. initCursor must run first: it stores the cursor, context and row colors and
 * attaches observers. Each getView positions the cursor, has the subclass build and bind a row,
 * then tags the row and its buttons with the sound's _id and attaches shared click listeners.
 * Which rows are playing or were last playing lives in static MyApplication fields, per tab. The
 * listeners update those fields, repaint the affected rows and send numbered action intents to
 * Mp3PlayerService.
 */
package com.lantebex.soundlist;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;
import com.lantebex.mydialog.HelpDialog;
import com.lantebex.myservice.Mp3PlayerService;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The overridden getCursor, runQueryOnBackgroundThread, cursorToString and changeCursor serve
 * CursorFilter.CursorFilterClient, so the filter that getFilter builds reaches the data through
 * them.
 */
public abstract class SoundCursorAdapter extends BaseAdapter implements Filterable, CursorFilter.CursorFilterClient {
  /**
   * These view fields are scratch slots that every getView call reassigns. They only ever point at
   * widgets of the row bound most recently, never at a particular sound.
   */
  private LinearLayout playDataLayout;

  private ImageView playButton;
  private ImageView settingButton;
  private ImageView helpButton;
  private ImageView favoriteButton;

  private TextView nameText;
  private TextView categoryText;
  private TextView counterTimeText;
  private ImageView soundIcon;

  /**
   * Both colors stay 0 until initCursor resolves them from resources. Rows painted before that
   * call would get color 0.
   */
  private int normalBackgroundColor = 0;
  private int runningBackgroundColor = 0;
  /**
   * Reused by bindCategoryColor on every row, so it only holds the last row's reduced category.
   */
  private int category = 0;
  private String timeText = "";
  private int durationMs = 0;
  private Integer itemId = 0;
  private int lastPosition = 0;
  protected FilterQueryProvider filterQueryProvider;
  /**
   * getCount, getItem, getItemId, getDropDownView and getView check this flag. When it is false
   * the adapter reports zero rows, or getView throws.
   */
  protected boolean hasValidCursor;
  protected Context context;
  protected Cursor cursor;
  /**
   * A single instance of each listener serves every row. Each reads the sound id from the clicked
   * view's tag, so the tag must be an Integer.
   */
  private PlayClickListener playListener = new PlayClickListener();
  private SettingClickListener settingListener = new SettingClickListener();
  private HelpClickListener helpListener = new HelpClickListener();
  private FavoriteClickListener favoriteListener = new FavoriteClickListener();
  private EmptyClickListener emptyListener = new EmptyClickListener();
  /**
   * Column index of _id in the current cursor, or -1 when there is no cursor; getItemId reads ids
   * through it.
   */
  protected int rowIdColumn;
  protected SelfChangeObserver changeObserver;
  protected DataSetObserver dataSetObserver;
  protected boolean autoRequery;
  /**
   * Created lazily on the first getFilter call and kept for the adapter's lifetime.
   */
  protected CursorFilter filter;

  private void showHelpDialog() {
    // The cast requires the adapter's context to be a FragmentActivity; any other context throws
    // ClassCastException when a help icon is tapped.
    FragmentManager fManager = ((FragmentActivity) context).getSupportFragmentManager();
    HelpDialog dialog = HelpDialog.newInstance();
    dialog.show(fManager, "sound_help_dialog");
  }

  /**
   * Type 0 paints the playing rows, type 1 the last-playing rows; any other type does nothing.
   * color goes straight to setBackgroundColor, so callers pass a resolved color such as
   * normalBackgroundColor.
   */
  private void setPlayerBackground(int type, int color) {
    if (type == 0) {
      if (MyApplication.playingViewTab0 != null) {
        MyApplication.playingViewTab0.setBackgroundColor(color);
      }
      if (MyApplication.playingViewTab1 != null) {
        MyApplication.playingViewTab1.setBackgroundColor(color);
      }
    }
    if (type == 1) {
      if (MyApplication.lastPlayingViewTab0 != null) {
        MyApplication.lastPlayingViewTab0.setBackgroundColor(color);
      }
      if (MyApplication.lastPlayingViewTab1 != null) {
        MyApplication.lastPlayingViewTab1.setBackgroundColor(color);
      }
    }
  }

  /**
   * After the first branch, lastPlayingViewTab1 is the same view as playingViewTab1, so the tab 1 branch
   * reads the button from the playing row. The playing view for the current tab must already be
   * set, as PlayClickListener does before calling this.
   */
  private void bindPlayingItem(int soundId, View v) {
    if (MyApplication.currentTab == 0) {
      MyApplication.lastPlayingViewTab0 = MyApplication.playingViewTab0;
    } else {
      MyApplication.lastPlayingViewTab1 = MyApplication.playingViewTab1;
    }
    if (MyApplication.currentTab == 0) {
      MyApplication.playingButton = (ImageView) MyApplication.playingViewTab0.findViewById(R.id.click_play);
    } else {
      MyApplication.playingButton = (ImageView) MyApplication.lastPlayingViewTab1.findViewById(R.id.click_play);
    }
    if (MyApplication.currentTab == 0) {
      MyApplication.playingTimeText = (TextView) MyApplication.playingViewTab0.findViewById(R.id.textview_listview_item_counter_time);
      // The row's formatted full duration is remembered here. resetPlayingViews and the stop
      // branch of PlayClickListener use it to put the duration text back once the sound stops.
      MyApplication.lastDurationText = MyApplication.soundDatabase.getDurationText(soundId);
    } else {
      MyApplication.playingTimeText = (TextView) MyApplication.playingViewTab1.findViewById(R.id.textview_listview_item_counter_time);
      MyApplication.lastDurationText = MyApplication.soundDatabase.getDurationText(soundId);
    }
  }

  /**
   * Colors the category label from the sound's category code. A code above 10 is divided by 10
   * once before taking the last digit. For example, 37 becomes 3 and uses category3, 125 becomes
   * 12 and uses category2, and 10 stays 10 and uses category0. A negative code such as -3 gives -3
   * % 10 == -3 and falls to the default category1 color.
   */
  private void bindCategoryColor(View v, int soundId) {
    categoryText = (TextView) v.findViewById(R.id.textview_listview_item_category);
    category = MyApplication.soundDatabase.getCategory(soundId);
    GradientDrawable gDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.shape_listview_sound_category);
    // Without mutate, setColor would change the constant state shared by every drawable loaded
    // from this resource, so all category labels would show the last row's color.
    gDrawable.mutate();
    if (category > 10) {
      category /= 10;
    }
    switch (category % 10) {
    case 0:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category0));
      break;
    case 1:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category1));
      break;
    case 2:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category2));
      break;
    case 3:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category3));
      break;
    case 4:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category4));
      break;
    case 5:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category5));
      break;
    case 6:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category6));
      break;
    case 7:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category7));
      break;
    case 8:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category8));
      break;
    case 9:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category9));
      break;
    default:
      gDrawable.setColor(context.getResources().getColor(R.color.sound_category1));
      break;
    }
    categoryText.setBackgroundDrawable(gDrawable);
  }

  @Deprecated
  public SoundCursorAdapter(Context context, Cursor c) {
    // Flags 1 switch on auto requery and, through initCursor, register both the content and the
    // data set observer.
    initCursor(context, c, 1);
  }

  private void updatePlayerPosition(int soundId) {
    MyApplication.updatePlaybarName(soundId);
  }

  /**
   * Records this row as the playing row when its sound is selectedMode, and as the last-playing
   * row when it is lastMode, for the current tab only. When both ids match, the same view fills
   * both slots.
   */
  private void storePlayingView(View v, int soundId) {
    if (MyApplication.selectedMode == soundId) {
      if (MyApplication.currentTab == 0) {
        MyApplication.playingViewTab0 = v;
      } else {
        MyApplication.playingViewTab1 = v;
      }
    }
    if (MyApplication.lastMode == soundId) {
      if (MyApplication.currentTab == 0) {
        MyApplication.lastPlayingViewTab0 = v;
      } else {
        MyApplication.lastPlayingViewTab1 = v;
      }
    }
  }

  private void resetPlayingViews() {
    // reset playing item state
    if (MyApplication.lastPlayingViewTab0 != null) {
      // The tag check keeps the stored view from being repainted once it no longer shows the
      // lastMode sound. The unboxing cast needs a non-null Integer tag, which getView always sets.
      if ((Integer) MyApplication.lastPlayingViewTab0.getTag() == MyApplication.lastMode) {
        ImageView icon = (ImageView) MyApplication.lastPlayingViewTab0.findViewById(R.id.click_play);
        icon.setBackgroundResource(R.drawable.image_icon_music_play);
        ((TextView) MyApplication.lastPlayingViewTab0.findViewById(R.id.textview_listview_item_counter_time)).setText(MyApplication.lastDurationText);
      }
    }
    // reset playing item in other playlist
    if (MyApplication.lastPlayingViewTab1 != null) {
      if ((Integer) MyApplication.lastPlayingViewTab1.getTag() == MyApplication.lastMode) {
        ImageView icon = (ImageView) MyApplication.lastPlayingViewTab1.findViewById(R.id.click_play);
        icon.setBackgroundResource(R.drawable.image_icon_music_play);
        ((TextView) MyApplication.lastPlayingViewTab1.findViewById(R.id.textview_listview_item_counter_time)).setText(MyApplication.lastDurationText);
      }
    }
    // reset playerview background
    setPlayerBackground(1, normalBackgroundColor);
    // reset playbar
    if (MyApplication.playingButton != null) {
      MyApplication.playingButton.setBackgroundResource(R.drawable.image_icon_music_play);
    }
    if (MyApplication.playingTimeText != null) {
      MyApplication.playingTimeText.setText(MyApplication.lastDurationText);
    }
  }

  /**
   * Picks one of three texts. The selected sound shows the playing label while it plays without a
   * countdown, or the service's countdown text while counting down. Every other row shows its
   * duration.
   */
  private void bindCounterTime(View v, int soundId) {
    counterTimeText = (TextView) v.findViewById(R.id.textview_listview_item_counter_time);
    // current playing item
    if (MyApplication.selectedMode == soundId && MyApplication.isPlaying && !MyApplication.isCountingDown) {
      counterTimeText.setText(context.getResources().getText(R.string.listview_item_counter_time_playing));
    } else if (MyApplication.selectedMode == soundId && MyApplication.isCountingDown) {
      counterTimeText.setText(Mp3PlayerService.currentTimeText);
    } else {
      // not playing item
      durationMs = cursor.getInt(cursor.getColumnIndex("time")) * 1000;
      SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
      // a duration must not be shifted by the device time zone
      timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      timeText = timeFormat.format(durationMs);
      counterTimeText.setText(timeText);
    }
  }

  /** sound icon at row start */
  private void bindSoundIcon(View v, int soundId) {
    // sound icon
    soundIcon = (ImageView) v.findViewById(R.id.imageview_listview_item_sound_icon);
    soundIcon.setBackgroundResource(MyApplication.soundDatabase.getSoundIcon(soundId));
  }

  /** right play icon and setting icon for every sound */
  private void bindPlayAndSettingButtons(View v, int soundId) {
    playButton = (ImageView) v.findViewById(R.id.click_play);
    playButton.setTag(soundId);
    // show playing icon
    if (MyApplication.selectedMode == soundId) {
      // The stop icon depends only on selectedMode matching the id, not on isPlaying.
      playButton.setBackgroundResource(R.drawable.image_icon_music_stop);
    } else {
      playButton.setBackgroundResource(R.drawable.image_icon_music_play);
    }
    playButton.setOnClickListener(playListener);

    // right setting icon
    settingButton = (ImageView) v.findViewById(R.id.click_setting);
    settingButton.setTag(soundId);
    settingButton.setOnClickListener(settingListener);
  }

  private void bindFavoriteButton(View v, int soundId) {
    favoriteButton = (ImageView) v.findViewById(R.id.click_remove);
    // favorites can only be toggled in tab 1
    favoriteButton.setTag(soundId);
    if (MyApplication.currentTab == 1) {
      favoriteButton.setOnClickListener(favoriteListener);
    }
    // The icon follows the database in both tabs, even though taps are wired only in tab 1.
    if (MyApplication.soundDatabase.isFavorite(soundId)) {
      favoriteButton.setBackgroundResource(R.drawable.image_icon_favorite_full);
    } else {
      favoriteButton.setBackgroundResource(R.drawable.image_icon_favorite_empty);
    }
  }

  private void bindHelpButton(View v, int soundId) {
    // help button    
    if(MyApplication.currentTab == 1){      
      helpButton = (ImageView) v.findViewById(R.id.click_help);
      // findViewById returns null when the row's layout has no help view, so rows without one are
      // left untouched.
      if (helpButton != null) {
        helpButton.setTag(soundId);
        helpButton.setOnClickListener(helpListener);
      }
    }
  }

  @Override
  public Cursor getCursor() {
    return cursor;
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // With no provider set, this returns the current cursor, so filtering leaves the list
    // unchanged.
    return filterQueryProvider != null ? filterQueryProvider.runQuery(constraint) : cursor;
  }

  protected void requeryCursor() {
    if (autoRequery && cursor != null && !cursor.isClosed()) {
      // requery returns false when it fails. That clears hasValidCursor, so getCount then reports
      // 0 rows.
      hasValidCursor = cursor.requery();
    }
  }

  @Override
  public CharSequence cursorToString(Cursor cursor) {
    return cursor == null ? "" : cursor.toString();
  }

  public abstract View newView(Context context, Cursor cursor, ViewGroup viewgroup);

  /**
   * Bit 1 turns on auto requery and also forces bit 2, so flags 1 become 3 and create both
   * observers; flags 2 create observers without requery; flags 0 create neither. The context must be
   * non-null because the colors are read from it at the end.
   */
  void initCursor(Context context, Cursor c, int flags) {
    boolean cursorPresent = c != null;
    if ((flags & 1) == 1) {
      flags |= 2;
      autoRequery = true;
    } else {
      autoRequery = false;
    }
    cursor = c;
    hasValidCursor = cursorPresent;
    this.context = context;
    // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column.
    rowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
    if ((flags & 2) == 2) {
      changeObserver = new SelfChangeObserver();
      dataSetObserver = new DataChangeObserver();
    } else {
      changeObserver = null;
      dataSetObserver = null;
    }
    // Observers attach here only when a cursor is present; with a null cursor they are attached
    // later by swapCursor.
    if (cursorPresent) {
      if (changeObserver != null)
        c.registerContentObserver(changeObserver);
      if (dataSetObserver != null)
        c.registerDataSetObserver(dataSetObserver);
    }
    normalBackgroundColor = context.getResources().getColor(R.color.listveiw_background_color_normal);
    runningBackgroundColor = context.getResources().getColor(R.color.listveiw_background_color_queue_running);
  }

  @Override
  public void changeCursor(Cursor cursor) {
    // swapCursor returns null when the same cursor is passed again, so a cursor still in use is
    // never closed here.
    Cursor oldCursor = swapCursor(cursor);
    if (oldCursor != null) {
      oldCursor.close();
    }
  }

  public abstract void bindView(View view, Context context, Cursor cursor);

  /**
   * Moves both observers from the old cursor to the new one and returns the old cursor without
   * closing it. A null argument empties the list and sends an invalidation rather than a change.
   */
  public Cursor swapCursor(Cursor cursor) {
    if (cursor == this.cursor) {
      return null;
    }
    Cursor oldCursor = this.cursor;
    if (oldCursor != null) {
      if (changeObserver != null)
        oldCursor.unregisterContentObserver(changeObserver);
      if (dataSetObserver != null)
        oldCursor.unregisterDataSetObserver(dataSetObserver);
    }
    this.cursor = cursor;
    if (cursor != null) {
      if (changeObserver != null)
        cursor.registerContentObserver(changeObserver);
      if (dataSetObserver != null)
        cursor.registerDataSetObserver(dataSetObserver);
      rowIdColumn = cursor.getColumnIndexOrThrow("_id");
      hasValidCursor = true;
      notifyDataSetChanged();
    } else {
      rowIdColumn = -1;
      hasValidCursor = false;
      notifyDataSetInvalidated();
    }
    return oldCursor;
  }

  public View createView(Context context, Cursor cursor, ViewGroup viewgroup) {
    return newView(context, cursor, viewgroup);
  }

  @Override
  public int getCount() {
    if (hasValidCursor && cursor != null)
      return cursor.getCount();
    else
      return 0;
  }

  @Override
  public View getDropDownView(int position, View view, ViewGroup viewgroup) {
    View v;
    // Unlike getView, this reuses the passed view and calls only the subclass bindView, with no
    // tags or click listeners. It also ignores the result of moveToPosition.
    if (hasValidCursor) {
      cursor.moveToPosition(position);
      if (view == null)
        view = createView(context, cursor, viewgroup);
      bindView(view, context, cursor);
      v = view;
    } else {
      v = null;
    }
    return v;
  }

  @Override
  public Filter getFilter() {
    if (filter == null)
      filter = new CursorFilter(this);
    return filter;
  }

  @Override
  public Object getItem(int position) {
    Object v;
    // The returned object is the shared cursor itself, positioned at the row. Callers must read it
    // before anything else moves the cursor.
    if (hasValidCursor && cursor != null) {
      cursor.moveToPosition(position);
      v = cursor;
    } else {
      v = null;
    }
    return v;
  }

  @Override
  public long getItemId(int position) {
    long id = 0L;
    if (hasValidCursor && cursor != null) {
      // Returns 0 when there is no valid cursor or the position is out of range. hasStableIds
      // relies on these _id values.
      if (cursor.moveToPosition(position)) {
        id = cursor.getLong(rowIdColumn);
      }
    }
    return id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (!hasValidCursor) {
      throw new IllegalStateException("this should only be called when the cursor is valid");
    }
    if (!cursor.moveToPosition(position)) {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }
    // convertView is not used; newView builds a fresh row for every position, and the subclass
    // binds it before the common setup below.
    View v = newView(context, cursor, parent);
    bindView(v, context, cursor);

    // tag the row with its sound id
    itemId = cursor.getInt(cursor.getColumnIndex("_id"));
    // storePlayingView, resetPlayingViews and the click listeners all rely on this Integer tag
    // holding the sound id.
    v.setTag(itemId);
    storePlayingView(v, itemId);

    // set background color
    if (MyApplication.selectedMode == itemId && (MyApplication.isCountingDown || MyApplication.isPlaying)) {
      v.setBackgroundColor(runningBackgroundColor);
    } else {
      v.setBackgroundColor(normalBackgroundColor);
    }

    // set widget position,ID
    playDataLayout = (LinearLayout) v.findViewById(R.id.linearlayout_listview_play_data);
    // Taps on the data area use the play listener, which reads this tag and climbs two parents to
    // reach the row.
    playDataLayout.setTag(itemId);
    playDataLayout.setOnClickListener(playListener);

    // play duration timer
    bindCounterTime(v, itemId);

    bindSoundIcon(v, itemId);

    bindPlayAndSettingButtons(v, itemId);

    nameText = (TextView) v.findViewById(R.id.textview_listview_item_name);
    nameText.setTag(itemId);

    bindHelpButton(v, itemId);

    bindCategoryColor(v, itemId);

    bindFavoriteButton(v, itemId);
    return v;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  private class DataChangeObserver extends DataSetObserver {

    @Override
    public void onChanged() {
      // Keeps hasValidCursor in step with the cursor's own change and invalidation events and
      // forwards both to the list.
      hasValidCursor = true;
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      hasValidCursor = false;
      notifyDataSetInvalidated();
    }

    private DataChangeObserver() {
    }

  }

  class SettingClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Each tap on a setting icon toggles the right drawer. The mode and rows below are still
      // updated even when the tap closes it.
      boolean visible = MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT);
      // currentMode is set before any row is updated, because the visibility checks below and the
      // MyApplication helpers read it.
      PlayerSettings.currentMode = (Integer) v.getTag();
      if (!visible) {
        MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
      } else {
        MyApplication.drawerLayout.closeDrawers();
      }
      // remember the row of the clicked setting icon
      MyApplication.settingRowView = (View) v.getParent();

      // Ids from 9 through 9999 show the save-as row; all others hide it.
      if (PlayerSettings.currentMode > 8 && PlayerSettings.currentMode < 10000) {
        if (MyApplication.saveAsRow != null)
          MyApplication.saveAsRow.setVisibility(View.VISIBLE);
      } else {
        if (MyApplication.saveAsRow != null)
          MyApplication.saveAsRow.setVisibility(View.INVISIBLE);
      }

      // set record files row visibility
      if (PlayerSettings.currentMode == 3 || PlayerSettings.currentMode == 4) {
        MyApplication.recordRow.setVisibility(View.VISIBLE);
        MyApplication.updateRecordIcon();
        MyApplication.updateRecordTime();
        if (MyApplication.isRecordEnabled && PlayerSettings.currentMode == MyApplication.recordMode) {
          MyApplication.setAllRowsEnabled(false);
        } else {
          MyApplication.setAllRowsEnabled(true);
        }
      } else {
        MyApplication.recordRow.setVisibility(View.GONE);
      }

      // set custom files row visibility
      if (PlayerSettings.currentMode == 5 || PlayerSettings.currentMode == 6) {// custom
        // select
        MyApplication.selectFileRow.setVisibility(View.VISIBLE);
        String name = MyApplication.getCurrentModeFilePath();
        // An empty path shows the placeholder text rather than a file name.
        if (name.length() == 0) {
          MyApplication.showSelectedFile(context.getString(R.string.drawer_textview_setting_select_file_value));
        } else {
          MyApplication.showSelectedFile(MyApplication.getFileName(name));
        }
      } else {
        MyApplication.selectFileRow.setVisibility(View.GONE);
      }

      // Modes 7 and 8 hide the idle, notification, alarm and ringtone rows; every other mode shows
      // them.
      if (PlayerSettings.currentMode == 8 || PlayerSettings.currentMode == 7) {
        MyApplication.idleTimeRow.setVisibility(View.GONE);
        MyApplication.notificationRow.setVisibility(View.GONE);
        MyApplication.alarmRow.setVisibility(View.GONE);
        MyApplication.ringtoneRow.setVisibility(View.GONE);
      } else {
        MyApplication.idleTimeRow.setVisibility(View.VISIBLE);
        MyApplication.notificationRow.setVisibility(View.VISIBLE);
        MyApplication.alarmRow.setVisibility(View.VISIBLE);
        MyApplication.ringtoneRow.setVisibility(View.VISIBLE);
      }
      // set repeat row visibility
      MyApplication.updateRepeatVisibility();

      // refresh database,listview
      MyApplication.soundDatabase.refresh();
      MyApplication.refreshSettingsRows();
      MyApplication.updateIdleRowState();

      // hide other rows for others
      if (MyApplication.pendingMode == 1) {
        MyApplication.idleTimeRow.setVisibility(View.GONE);
        MyApplication.repeatRow.setVisibility(View.GONE);
        TextView timeText = (TextView) MyApplication.timeRow.findViewById(R.id.textview_setting_time_name);
        timeText.setText(R.string.drawer_textview_setting_play_time);
      }
      // reset animation
      if (MyApplication.volumeAllButton != null) {
        if (MyApplication.isVolumeToAll) {
          MyApplication.volumeAllButton.setBackgroundResource(R.drawable.image_icon_set_volume_all1);
          MyApplication.isVolumeToAll = false;
        }
      }
    }

    private SettingClickListener() {
    }
  }

  class PlayClickListener implements View.OnClickListener {
    /**
     * The tag holds the sound id, and the clicked view must sit two levels below the row view. A
     * selectedMode of -1 means nothing is playing: clicking then starts this sound, clicking the
     * playing sound stops it, and clicking another sound switches to it.
     */
    @Override
    public void onClick(View v) {
      // Every tap clears skipCountdown before playback state is changed.
      MyApplication.skipCountdown = false;
      int itemId = (Integer) v.getTag();
      // update current playing view
      if (MyApplication.currentTab == 0) {
        // The view two levels up is taken as the row. It becomes the current tab's playing view
        // before bindPlayingItem reads it.
        MyApplication.playingViewTab0 = (View) ((ViewGroup) v.getParent()).getParent();
      } else {
        MyApplication.playingViewTab1 = (View) ((ViewGroup) v.getParent()).getParent();
      }
      // a tap on the data area paints the row's play button, as a tap on the button does
      v = ((View) ((ViewGroup) v.getParent()).getParent()).findViewById(R.id.click_play);
      updatePlayerPosition(itemId);
      // Example: with sound 12 playing, tapping 12 stops it and sets selectedMode to -1. Tapping
      // 15 instead makes lastMode 12 for the reset, then sets 15 as selectedMode and lastMode.
      switch (MyApplication.selectedMode) {
      case -1:// stop to play
        MyApplication.selectedMode = itemId;
        MyApplication.lastMode = itemId;
        MyApplication.playbarSoundId = itemId;
        // show stop icon
        v.setBackgroundResource(R.drawable.image_icon_music_stop);
        // update playviews background
        setPlayerBackground(0, runningBackgroundColor);
        MyApplication.isPlaying = true;
        MyApplication.isStopped = false;
        bindPlayingItem(itemId, v);
        sendServiceAction(1);
        break;
      default:// some item is in running
        if (MyApplication.selectedMode == itemId) {
          // update background
          v.setBackgroundResource(R.drawable.image_icon_music_play);
          // restore duration text
          if (MyApplication.playingTimeText != null) {
            MyApplication.playingTimeText.setText(MyApplication.lastDurationText);
          }
          // update playviews background
          setPlayerBackground(0, normalBackgroundColor);
          // reset flags
          MyApplication.isPlaying = false;
          MyApplication.isStopped = true;
          MyApplication.selectedMode = -1;

          // The stop path sends action 4 and then 0. The switch path below sends 4 and then 1, the
          // same 1 sent by the start path.
          sendServiceAction(4);
          sendServiceAction(0);
          break;
        }
        // lastMode is first set to the old id so resetPlayingViews restores the old row, then
        // set to the new id below; moving resetPlayingViews after that would leave the old row
        // showing the stop icon.
        MyApplication.lastMode = MyApplication.selectedMode;
        MyApplication.selectedMode = itemId;
        MyApplication.playbarSoundId = itemId;
        resetPlayingViews();
        // start playing
        v.setBackgroundResource(R.drawable.image_icon_music_stop);
        // update playviews background
        setPlayerBackground(0, runningBackgroundColor);
        MyApplication.isPlaying = true;
        MyApplication.isStopped = false;
        MyApplication.lastMode = itemId;
        bindPlayingItem(itemId, v);
        sendServiceAction(4);
        sendServiceAction(1);
      }
      // Runs after every path, including stop.
      MyApplication.refreshPlayback();
    }

    /**
     * send action to service
     */
    private void sendServiceAction(int action) {
      // Each action is its own startService intent carrying an integer "action" extra, so two
      // calls make two separate requests.
      Intent service = new Intent(context, Mp3PlayerService.class);
      service.putExtra("action", action);
      context.startService(service);
    }

    private PlayClickListener() {
    }

  }

  class HelpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The tag set in bindHelpButton gives the sound id, which is stored before the dialog is
      // shown.
      PlayerSettings.helpItemId = (Integer) v.getTag();
      showHelpDialog();
    }

    private HelpClickListener() {
    }

  }

  class FavoriteClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int itemId = (Integer) v.getTag();
      // The icon is changed right away. The toast then shows getFavoriteCount read after
      // setFavorite has stored the new value.
      if (!MyApplication.soundDatabase.isFavorite(itemId)) {
        v.setBackgroundResource(R.drawable.image_icon_favorite_full);
        MyApplication.soundDatabase.setFavorite(itemId, 1);
        Toast.makeText(
            context,
            MyApplication.soundDatabase.getFavoriteCount(itemId) + " " + context.getResources().getString(R.string.listview_item_favorite_add), Toast.LENGTH_SHORT)
            .show();
      } else {
        v.setBackgroundResource(R.drawable.image_icon_favorite_empty);
        MyApplication.soundDatabase.setFavorite(itemId, 0);
        Toast.makeText(
            context,
            MyApplication.soundDatabase.getFavoriteCount(itemId) + " " + context.getResources().getString(R.string.listview_item_favorite_remove), Toast.LENGTH_SHORT).show();
      }
    }

    private FavoriteClickListener() {
    }

  }

  class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }

    private EmptyClickListener() {
    }

  }

  /**
   * deliverSelfNotifications returns true, so changes made through this cursor also trigger a
   * requery. onChange does nothing unless autoRequery is set.
   */
  private class SelfChangeObserver extends ContentObserver {
    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      requeryCursor();
    }

    public SelfChangeObserver() {
      // new Handler() binds to the looper of the thread that builds the adapter. That thread must
      // have a Looper, or the constructor throws.
      super(new Handler());
    }
  }

}
