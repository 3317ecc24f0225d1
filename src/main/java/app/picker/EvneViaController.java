/*
 * Draws the per-frame feedback for RecyclerView rows that are being swiped or dragged. For a swipe
 * (actionState 1), a rightward swipe paints a strip in the theme's primary-container colour and a
 * tinted edit icon, then fades and slides the row. In every other state the dragged row is raised
 * above its siblings by elevation and moves on both axes. The activity supplies the theme,
 * resources and drawables, and one Paint is shared by every frame.
 */
package app.picker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;

import java.util.WeakHashMap;

public final class EvneViaController extends ItemTouchHelper.SimpleCallback {
    public final EvneViaActivity activity;
    public final EvneViaAction adapter;
    /**
     * Reused on every frame instead of being allocated in each call, because e runs once per frame
     * while a row is moving.
     */
    public final Paint paint;

    public EvneViaController(EvneViaActivity activity, EvneViaAction adapter) {
        super(0, ItemTouchHelper.RIGHT);
        this.activity = activity;
        this.adapter = adapter;
        this.paint = new Paint();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * A row swiped right opens its track in the editor; the row itself is put back.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAbsoluteAdapterPosition();
        this.adapter.invoke(position);
        RecyclerView.Adapter shown = this.activity.showingContacts ? this.activity.contactAdapter : this.activity.musicAdapter;
        if (shown != null && position != RecyclerView.NO_POSITION) {
            shown.notifyItemChanged(position);
        }
    }

    /**
     * dX and dY are the row's current offsets. Only dX matters in the swipe branch, and the other
     * branch applies both.
     */
    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float maxElevation = 0.0F;
        recyclerView.getClass();
        holder.getClass();
        View itemView = holder.itemView;
        
        if (actionState == 1) {
            itemView.getClass();
            EvneViaActivity activity = this.activity;
            
            // 滑动背景绘制
            if (dX > 0) {
                TypedValue outValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.colorPrimaryContainer, outValue, true);
                int backgroundColor = outValue.data;
                this.paint.setColor(backgroundColor);
                // The right edge of the strip is dX, so the coloured area grows as the swipe goes
                // further.
                canvas.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), this.paint);

                // 编辑图标绘制
                Drawable drawable = activity.getDrawable(com.zalledex.ringtone.R.drawable.ic_edit);
                if (drawable != null) {
                    TypedValue iconColorValue = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.colorOnPrimaryContainer, iconColorValue, true);
                    int iconColor = iconColorValue.data;
                    
                    // 设置图标颜色
                    Drawable tintedDrawable = drawable.mutate();
                    tintedDrawable.getClass();
                    tintedDrawable.setTint(iconColor);
                    // The tinted icon is drawn into a bitmap of its intrinsic size, which gives
                    // the bitmap width and height used below to decide where the icon goes.
                    Bitmap bitmap = Bitmap.createBitmap(tintedDrawable.getIntrinsicWidth(), tintedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.getClass();
                    Canvas tempCanvas = new Canvas(bitmap);
                    tintedDrawable.setBounds(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
                    tintedDrawable.draw(tempCanvas);
                    // 16dp converted to pixels
                    int iconMargin = Math.round(activity.getResources().getDisplayMetrics().density * 16);
                    // The icon only appears once the swipe has uncovered its width plus the
                    // margin. For example, a 48-pixel icon with a 32-pixel margin needs dX greater
                    // than 80.
                    if (dX > (bitmap.getWidth() + iconMargin)) {
                        float leftPadding = (float) itemView.getLeft() + iconMargin;
                        float topOffset = itemView.getTop();
                        // Centres the icon vertically. For example, a 200-pixel row and a 48-pixel
                        // bitmap give (200 − 48) / 2 = 76 pixels below the row's top.
                        float verticalCenter = (itemView.getBottom() - itemView.getTop() - bitmap.getHeight()) / 2.0F;
                        canvas.drawBitmap(bitmap, leftPadding, verticalCenter + topOffset, null);
                    }
                }
            }
            
            // 动画效果处理
            float alpha = 1.0F - Math.abs(dX) / (float) holder.itemView.getWidth();
            holder.itemView.setAlpha(alpha);
            holder.itemView.setTranslationX(dX);
            
            // 完全滑动后的背景恢复
            if (!isCurrentlyActive && dX == (float) holder.itemView.getWidth()) {
                holder.itemView.setBackgroundColor(activity.getColor(com.zalledex.ringtone.R.color.type_bkgnd_music));
                holder.itemView.setAlpha(1.0F);
            }
        } else {
            // The tag marks the start of a drag. The elevation is raised only on the first active
            // frame, while the tag is still empty.
            if (isCurrentlyActive && itemView.getTag(com.zalledex.ringtone.R.id.item_touch_helper_previous_elevation) == null) {
                Float previousElevation = ViewCompat.getElevation(itemView);
                int childCount = recyclerView.getChildCount();
                
                // Finds the highest elevation among the other children and places the dragged row
                // 1 above it. For example, siblings at 0 and 4 put the row at 5.
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt != itemView) {
                        float elevation = ViewCompat.getElevation(childAt);
                        if (elevation > maxElevation) {
                            maxElevation = elevation;
                        }
                    }
                }
                ViewCompat.setElevation(itemView, 1.0F + maxElevation);
                // Stores the row's elevation from before the raise under that tag, which also
                // stops later frames from raising it again.
                itemView.setTag(com.zalledex.ringtone.R.id.item_touch_helper_previous_elevation, previousElevation);
            }
            itemView.setTranslationX(dX);
            itemView.setTranslationY(dY);
        }
    }
}
