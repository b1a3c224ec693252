package app.util;

import android.content.Context;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ProductAdderTask;

import java.io.File;
import java.io.IOException;

import app.dao.ProductRepository;
import app.res.StringResourceIds;

import events.EventBus;

/**
 * Adds the files placed in the Embeds folder (PlayerApp.getEmbedsDir()) to the local library.
 */
public class EmbedManager {
    private final Context context;
    private final Startable startable;
    private int addedCount;

    public EmbedManager(Context context, Startable startable) {
        this.context = context;
        this.startable = startable;
    }

    /**
     * Runs in the background between the startable's start and stop. Files already in the
     * library are skipped, so each file is added once however often this runs.
     */
    public void load() {
        // Reset before each run so that the toast counts only files added by this run.
        addedCount = 0;
        PlayerApp.runInBackground(this::addFiles, this::onFilesAdded, startable);
    }

    private void addFiles() {
        File[] files = PlayerApp.getEmbedsDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // added.
        if (files == null)
            return;
        ProductRepository repository = new ProductRepository();
        for (File file : files) {
            // Folders are skipped, and a file whose path is already in the library is not loaded
            // again.
            if (!file.isFile() || repository.getProductByPath(file.getAbsolutePath()) != null)
                continue;
            try {
                // A null result is not counted as added.
                if (ProductAdderTask.loadContent(file.getAbsolutePath()) != null)
                    addedCount++;
            } catch (IOException e) {
                // A failing file is logged, and the loop goes on with the rest.
                PlayerApp.logError("EMBED_MANAGER", e.getMessage(), e.fillInStackTrace());
            }
        }
    }

    private void onFilesAdded() {
        // Adds made off the main thread post no change event, so the library is told here.
        if (addedCount > 0) {
            PlayerApp.showShortToast(context.getString(StringResourceIds.player_msg_chosen_contents_added_to_local_library));
            EventBus.getInstance().post(0, null);
        }
    }
}
