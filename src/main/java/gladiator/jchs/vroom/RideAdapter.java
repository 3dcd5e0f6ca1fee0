/*
 * Binds a list of RideInfo to card views in a RecyclerView. onCreateViewHolder inflates one card
 * and caches its four views in a RideViewHolder, and onBindViewHolder copies the ride at a
 * position into those views. The adapter reads the caller's list directly, so the caller adds
 * items to that list and then notifies the adapter.
 */
package gladiator.jchs.vroom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RideAdapter extends RecyclerView.Adapter<RideAdapter.RideViewHolder> {
    private List<RideInfo> rideList;

    public RideAdapter(List<RideInfo> rideList) {
        this.rideList = rideList;
    }

    @Override
    public int getItemCount() {
        return rideList.size();
    }

    @Override
    public void onBindViewHolder(RideViewHolder rideViewHolder, int position) {
        RideInfo ri = rideList.get(position);
        rideViewHolder.date.setText(ri.date);
        rideViewHolder.time.setText(ri.time);
        // Only the driver text gets a label prefix; date and time are shown as already formatted.
        rideViewHolder.driver.setText("Driver: " + ri.driver);
        rideViewHolder.carimage.setImageResource(ri.carimageID);
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardrecycler, viewGroup, false);
        return new RideViewHolder(itemView);
    }

    public static class RideViewHolder extends RecyclerView.ViewHolder {
        protected TextView time;
        protected TextView date;
        protected TextView driver;
        protected ImageView carimage;
        public RideViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.ridedate);
            time = v.findViewById(R.id.ridetime);
            driver = v.findViewById(R.id.ridedriver);
            carimage = v.findViewById(R.id.carimage);
        }
    }
}
