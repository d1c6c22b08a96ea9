/*
 * Shows each save slot as a row with its role name and level, its map name and last update time,
 * and three buttons that hand that slot to a Listener. setSlots copies the given entries into the
 * adapter's own list, so later changes to the caller's list do not affect the rows until setSlots
 * is called again.
 */
package com.game.dream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.game.dream.bean.SaveSlotInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaveSlotAdapter extends RecyclerView.Adapter<SaveSlotAdapter.Holder> {

    public interface Listener {
        void onShare(SaveSlotInfo slot);
        void onLoad(SaveSlotInfo slot);
        void onDelete(SaveSlotInfo slot);
    }

    /**
     * Owned by the adapter: setSlots clears it before copying, and null data leaves it empty.
     */
    private final List<SaveSlotInfo> slots = new ArrayList<>();
    private final Listener listener;
    /**
     * Uses the device's default locale; one formatter is shared by all binds, which RecyclerView
     * runs on the main thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public SaveSlotAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setSlots(List<SaveSlotInfo> data) {
        slots.clear();
        if (data != null) {
            slots.addAll(data);
        }
        // The whole list is replaced, so every row is redrawn with no per-item change events.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_save_slot, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SaveSlotInfo slot = slots.get(position);
        holder.roleText.setText(slot.getRoleName() + "    Lv." + slot.getLevel());
        // An updatedAt of zero or less is treated as unknown and shown as "--"; otherwise it is
        // read as epoch milliseconds and formatted to the minute.
        String time = slot.getUpdatedAt() > 0 ? dateFormat.format(new Date(slot.getUpdatedAt())) : "--";
        // A null map name falls back to the placeholder text.
        String mapName = slot.getMapName() == null ? "未知地图" : slot.getMapName();
        holder.detailText.setText(mapName + "    " + time);
        // Click listeners are set again on every bind, so a recycled holder always reports the
        // slot it was last bound to; with a null listener, clicks do nothing.
        holder.shareButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShare(slot);
            }
        });
        holder.loadButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLoad(slot);
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(slot);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView roleText;
        final TextView detailText;
        final Button shareButton;
        final Button loadButton;
        final Button deleteButton;

        Holder(@NonNull View itemView) {
            super(itemView);
            roleText = itemView.findViewById(R.id.roleText);
            detailText = itemView.findViewById(R.id.detailText);
            shareButton = itemView.findViewById(R.id.shareButton);
            loadButton = itemView.findViewById(R.id.loadButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }
}
