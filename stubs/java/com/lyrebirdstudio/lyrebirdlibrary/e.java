package com.lyrebirdstudio.lyrebirdlibrary;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the photo effects library (not served): the list of effects. A tap marks the
 * effect and tells the listener its index, then the intensity listener the intensity.
 */
public class e extends RecyclerView.Adapter<e.c> {

    public interface a_2 {
        void a(int effectIndex);
    }

    public interface b {
        void a(int intensity);
    }

    private final String[] names;
    private final a_2 listener;
    private final int colorRes, selectedColorRes, intensity;
    private b intensityListener;
    private int selected = -1;

    public e(String[] names, a_2 listener, int colorRes, int selectedColorRes, int intensity,
             boolean showIntensity) {
        this.names = names;
        this.listener = listener;
        this.colorRes = colorRes;
        this.selectedColorRes = selectedColorRes;
        this.intensity = intensity;
    }

    public void a(b intensityListener) {
        this.intensityListener = intensityListener;
    }

    @Override
    public c onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 24, 24, 24);
        view.setTextColor(0xFFFFFFFF);
        return new c(view);
    }

    @Override
    public void onBindViewHolder(final c holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(names[position]);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                position == selected ? selectedColorRes : colorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.a(selected);
                if (intensityListener != null) {
                    intensityListener.a(intensity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public static class c extends RecyclerView.ViewHolder {
        c(View view) {
            super(view);
        }
    }
}
