/*
 * Helps the history list show a log's photos as expandable details.
 * setLoggedMilestoneDetailsRecyclerView reads the log's photos from the database and lists them
 * vertically, one text line per photo. isExpandDisabled uses the photo count loaded with the log.
 * A log whose photos were added after loading therefore reports nothing to expand until it is read
 * again. getExpanderIconView gives the row's expander icon.
 */
package arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import com.zaldalor.shipping.photologging.Photo;

import java.util.List;

/**
 * The details under a history row: one line for each photo kept for the log, with its time and
 * description.
 */
public class LoggedMilestoneDetailsPresentation {

    public static void setLoggedMilestoneDetailsRecyclerView(MilestoneLog milestoneLog, View detailsView) {
        RecyclerView recyclerView = detailsView.findViewById(R.id.details_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(detailsView.getContext()));
        // Each call runs a new query and replaces the list's layout manager and adapter.
        recyclerView.setAdapter(new DetailsAdapter(new MilestoneLogDBRepository().getPhotos(milestoneLog.getId())));
    }

    /**
     * True when the log has no details to show.
     */
    public static boolean isExpandDisabled(MilestoneLog milestoneLog) {
        // A log loaded with zero photos has no details to show.
        return milestoneLog.getPhotoCount() == 0;
    }

    public static ImageView getExpanderIconView(View groupView) {
        return groupView.findViewById(R.id.expander_icon);
    }

    private static class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Photo> photos;

        DetailsAdapter(List<Photo> photos) {
            this.photos = photos;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is a bare TextView. The anonymous subclass is needed because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Photo photo = photos.get(position);
            // A null description adds nothing. Otherwise the description follows after a space, so
            // a photo taken at 14:05 named photo1 with description crane reads "14:05 photo1
            // crane".
            String description = photo.getDescription() == null ? "" : " " + photo.getDescription();
            ((TextView) holder.itemView).setText(photo.getTimeAndLocation().getTimestamp().toString("HH:mm") + " " + photo.getName() + description);
        }

        @Override
        public int getItemCount() {
            // The size of the list given at construction, which the adapter never changes.
            return photos.size();
        }
    }
}
