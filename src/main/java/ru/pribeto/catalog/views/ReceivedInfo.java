/*
 * Fills the received-items panel inside the given view from one history record. If the link type
 * is "tsl_ct2photo", the panel shows the record's own two side photos. Otherwise it shows a list
 * of coin blocks, each with a flag title, a combined title and optional photos, taken from the
 * coin type or the unrecognized coin. Each photo pair is loaded through
 * MainActivity.displayImageLoader with one shared callback. When both sides have reported a ratio,
 * that callback sizes both photo frames alike, and tapping a photo opens ViewImageActivity with
 * both side URLs.
 */
package ru.pribeto.catalog.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.ViewImageActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.utils.MLog;

public class ReceivedInfo {
    public static final String LOG_TAG = "Catalog:ReceivedInfo:";

    /**
     * Supplies strings, the layout inflater, the database for flag lookups, and the context for
     * starting the image viewer.
     */
    private final MainActivity mActivity;

    public ReceivedInfo(MainActivity activity) {
        mActivity = activity;
    }

    // Показ полученного по записи истории
    public void show (History_received info_received, Cointype cointype, Unrecognized coin, View view) {
        // Блок и заголовок/фото полученного
        FrameLayout layout = view.findViewById(R.id.layoutReceivedInfo);
        ViewGroup layoutPhoto = layout.findViewById(R.id.layoutReceivedPhoto);
        LinearLayout layoutCoins = layout.findViewById(R.id.layoutReceivedCoins);

        // Everything is hidden and old coin blocks are removed before anything else, so a second
        // call on the same view does not keep blocks or sections from an earlier record.
        layout.setVisibility(View.GONE);
        layoutPhoto.setVisibility(View.GONE);
        layoutCoins.setVisibility(View.GONE);
        layoutCoins.removeAllViews();

        MLog.d(LOG_TAG, "history.type="+info_received.link_type());

        // An empty link type leaves the whole panel hidden.
        if (info_received.link_type().isEmpty())
            return;

        if (info_received.link_type().equals("tsl_ct2photo")) {
            layout.setVisibility(View.VISIBLE);
            // The photo overload looks up layoutReceivedPhoto inside this frame, which the reset
            // above has just hidden; it becomes visible again only if the record has images.
            show_photo(info_received, layout);
        }
        else {
            // Текстовая часть
            boolean isfirst = true;
            int count = 0;

            ArrayList<Coin> coins = new ArrayList<>();
            // Defaults to 1 when neither cointype nor coin is given; in that case the list stays
            // empty, count stays 0 and the panel ends up hidden.
            long SUBJECT_ID = 1; // По умолчанию монеты

            // cointype wins when both are non-null. For any link type other than "tsl_collection"
            // or "tsl_coins", coins stays the empty list.
            if (cointype != null) {
                SUBJECT_ID = cointype.subject_id;
                if (info_received.link_type().equals("tsl_collection"))
                    coins = cointype.coins;
                else if (info_received.link_type().equals("tsl_coins"))
                    coins = info_received.getCoins();
            }
            else if (coin != null) {
                SUBJECT_ID = coin.subject_id;
                if (info_received.link_type().equals("tsl_collection"))
                    coins = coin.coins;
                else if (info_received.link_type().equals("tsl_coins"))
                    coins = info_received.getCoins();
            }

            MLog.d(LOG_TAG, "coins.size="+coins.size()+", history="+info_received.id);

            for (Coin line : coins) {
                // Entries with flag_id 0 get no block and are not counted.
                if (line.flag_id == 0)
                    continue;

                // The header is added just once, before the first counted coin, so a list where
                // every flag_id is 0 gets no header at all.
                if (isfirst) {
                    TextView lblHeader = new TextView(mActivity);

                    StringBuilder text = new StringBuilder();

                    // A subject id of 2 selects the banknote wording; every other value, including
                    // the default 1, selects the coin wording.
                    if (SUBJECT_ID == 2)
                        text.append(mActivity.getString(R.string.received_banknotes));
                    else
                        text.append(mActivity.getString(R.string.received_coins));

                    lblHeader.setText(text);
                    lblHeader.setTypeface(null, Typeface.BOLD);
                    layoutCoins.addView(lblHeader);
                    isfirst = false;
                }
                count++;

                View viFlag = mActivity.getLayoutInflater().inflate(R.layout.item_received_coin_block, null);
                layoutCoins.addView(viFlag);

                FrameLayout layoutPhoto1 = viFlag.findViewById(R.id.layoutReceivedPhoto);
                TextView lblFlag = viFlag.findViewById(R.id.lblFlag);
                TextView lblTitle = viFlag.findViewById(R.id.lblTitle);
                // The block's photo frame starts hidden; the Coin overload of show_photo shows it
                // only when the coin has images.
                layoutPhoto1.setVisibility(View.GONE);

                // Looks the flag up in the activity's database by this coin's flag_id, to show its
                // localized title.
                lblFlag.setText(Flag.getFlagById(mActivity.getDB(), line.flag_id).localizedTitle());
                lblTitle.setText(line.combined_title());

                show_photo(line, viFlag);
            }
            layoutCoins.setVisibility(View.VISIBLE);
            // For example, coins with flag ids 0, 5 and 0 give count 1 and a visible panel. With
            // flag ids 0 and 0, count is 0 and the panel stays GONE even though layoutCoins was
            // made visible.
            layout.setVisibility(count != 0 ? View.VISIBLE:View.GONE);
        }
    }

    /**
     * When there are no images, nothing is changed here, so the frame keeps the GONE state that
     * show set. The Coin overload hides it explicitly instead.
     */
    private void show_photo(History_received info_received, View view) {
        // Блок и заголовок/фото полученного
        ViewGroup layoutPhoto = view.findViewById(R.id.layoutReceivedPhoto);

        if (info_received != null && info_received.isImages()) {
            // Фото
            TextView lblTitlePhoto = layoutPhoto.findViewById(R.id.tvReceivedCoin);
            StringBuilder textPhoto = new StringBuilder();
            if (info_received.subject_id == 2)
                textPhoto.append(mActivity.getString(R.string.received_banknotes));
            else
                textPhoto.append(mActivity.getString(R.string.received_coins));
            lblTitlePhoto.setText(textPhoto);

            // The click handler captures this list: index 0 is side 1 and index 1 is side 2,
            // matching the url_index sent to the viewer.
            final ArrayList<String> urls = new ArrayList<>();
            urls.add(info_received.side1_url());
            urls.add(info_received.side2_url());

            ImageView ivPhoto1 = layoutPhoto.findViewById(R.id.ivReceivedPhoto1);
            ImageView ivPhoto2 = layoutPhoto.findViewById(R.id.ivReceivedPhoto2);

            // The holder is kept as the frame's tag so the callback can reach both image views,
            // whichever of the two images finished loading.
            class ImgViewHolder {
                private final ImageView iv1;
                private final ImageView iv2;

                ImgViewHolder(View view) {
                    iv1 = view.findViewById(R.id.ivReceivedPhoto1);
                    iv2 = view.findViewById(R.id.ivReceivedPhoto2);
                }
            }

            layoutPhoto.setTag(new ImgViewHolder(layoutPhoto));
            // One listener serves both images. Each call stores that image's ratio as a Float tag
            // on its view, and the frames are resized only on the call where both views already
            // carry a tag.
            MainActivity.LoadImageCallback mListener = new MainActivity.LoadImageCallback() {
                public void OnFinished(View photo, float ratio) {
                    photo.setTag(ratio);
                    photo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Tapping the second image opens the viewer at index 1; tapping any
                            // other view opens it at index 0.
                            int index = view.getId() == R.id.ivReceivedPhoto2 ? 1 : 0;
                            Intent i = new Intent(mActivity, ViewImageActivity.class);
                            i.putStringArrayListExtra("urls_images", urls);
                            i.putExtra("url_index", index);
                            i.putExtra("title_id", info_received.subject_id == 2 ? R.string.show_received_photo_banknote : R.string.show_received_photo);
                            mActivity.startActivity(i);
                        }
                    });

                    ImgViewHolder holder = (ImgViewHolder) layoutPhoto.getTag();

                    // Установка соотношения сторон фото, когда загружены обе стороны
                    if (holder.iv1.getTag() != null && holder.iv2.getTag() != null) {

                        // Uses the smaller of the two ratios for both sides. For example, width
                        // 300 with ratios 1.5 and 1.2 gives 1.2 and a height of round(300 / 1.2) =
                        // 250.
                        ratio = Math.min((float) holder.iv1.getTag(), (float) holder.iv2.getTag());

                        FrameLayout layout1 = (FrameLayout) holder.iv1.getParent();
                        FrameLayout layout2 = (FrameLayout) holder.iv2.getParent();

                        ViewGroup.LayoutParams param = layout1.getLayoutParams();

                        // A ratio of 0.8 would give 375. The check below caps that at the width,
                        // so a frame is never taller than it is wide.
                        param.height = Math.round(param.width / ratio);

                        if (param.height > param.width)
                            param.height = param.width;

                        // The same LayoutParams object goes to both frames, so the two sides
                        // always share one width and height.
                        layout1.setLayoutParams(param);
                        layout2.setLayoutParams(param);

                        layout1.requestLayout();
                        layout2.requestLayout();
                    }
                }

            };

            // Both loads are started with the same listener, and each gets its own progress bar
            // id.
            MainActivity.displayImageLoader(info_received.side1_url(), ivPhoto1, R.id.pbReceivedPhoto1, mListener);
            MainActivity.displayImageLoader(info_received.side2_url(), ivPhoto2, R.id.pbReceivedPhoto2, mListener);

            layoutPhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the photos for one coin block. Unlike the History_received overload it sets no header
     * text, because the block's titles were already filled in by show.
     */
    private void show_photo(Coin line, View view) {
        ViewGroup layoutPhoto = view.findViewById(R.id.layoutReceivedPhoto);

        if (line != null && line.isImages()) {

            // Same index order as in the other overload: side 1 first, then side 2.
            final ArrayList<String> urls = new ArrayList<>();
            urls.add(line.side1_src);
            urls.add(line.side2_src);

            ImageView iv1 = layoutPhoto.findViewById(R.id.ivReceivedPhoto1);
            ImageView iv2 = layoutPhoto.findViewById(R.id.ivReceivedPhoto2);

            class ImgViewHolder  {
                private final ImageView iv1;
                private final ImageView iv2;

                ImgViewHolder(View view) {
                    iv1 = view.findViewById(R.id.ivReceivedPhoto1);
                    iv2 = view.findViewById(R.id.ivReceivedPhoto2);
                }
            }

            // The holder is stored on this block's own photo frame, so blocks for different coins
            // do not share holders or ratios.
            layoutPhoto.setTag(new ImgViewHolder(layoutPhoto));
            MainActivity.LoadImageCallback mListener = new MainActivity.LoadImageCallback() {
                public void OnFinished(View photo, float ratio) {
                    photo.setTag(ratio);
                    photo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            int index = view.getId() == R.id.ivReceivedPhoto2 ? 1 : 0;
                            Intent i = new Intent(mActivity, ViewImageActivity.class);
                            i.putStringArrayListExtra("urls_images", urls);
                            i.putExtra("url_index", index);
                            // The viewer's title follows this coin's subject id: 2 gives the
                            // banknote title, anything else the coin title.
                            i.putExtra("title_id", line.subject_id == 2 ? R.string.show_received_photo_banknote : R.string.show_received_photo);
                            mActivity.startActivity(i);
                        }
                    });

                    ImgViewHolder holder = (ImgViewHolder) layoutPhoto.getTag();

                    // Установка соотношения сторон фото, когда загружены обе стороны
                    if (holder.iv1.getTag() != null && holder.iv2.getTag() != null) {

                        // Same sizing as in the other overload: the smaller ratio sets a shared
                        // height, which is capped at the frame width.
                        ratio = Math.min((float) holder.iv1.getTag(), (float) holder.iv2.getTag());

                        FrameLayout layout1 = (FrameLayout) holder.iv1.getParent();
                        FrameLayout layout2 = (FrameLayout) holder.iv2.getParent();

                        ViewGroup.LayoutParams param = layout1.getLayoutParams();

                        param.height = Math.round(param.width / ratio);

                        if (param.height > param.width)
                            param.height = param.width;

                        layout1.setLayoutParams(param);
                        layout2.setLayoutParams(param);

                        layout1.requestLayout();
                        layout2.requestLayout();
                    }
                }
            };

            // The two images can finish in either order; the resize waits for whichever finishes
            // second.
            MainActivity.displayImageLoader(line.side1_src, iv1, R.id.pbReceivedPhoto1, mListener);
            MainActivity.displayImageLoader(line.side2_src, iv2, R.id.pbReceivedPhoto2, mListener);

            layoutPhoto.setVisibility(View.VISIBLE);
        }
        else
            layoutPhoto.setVisibility(View.GONE);
    }
}
