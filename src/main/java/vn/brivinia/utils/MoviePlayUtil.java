package vn.brivinia.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import vn.brivinia.mytvsmartbox.dialog.EpisodeMovieDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.QualityDialogFragment;
import vn.brivinia.mytvsmartbox.model.MovieDetail;
import vn.brivinia.mytvsmartbox.model.MovieUrl;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

/**
 * Movie playback routes: straight to /movie/play, or through the episode and quality dialogs.
 * The context must be the host FragmentActivity.
 */
public final class MoviePlayUtil {

    /**
     * Partition QualityDialogFragment expects for a single movie.
     */
    private static final String SINGLE_PARTITION = "-1";

    private MoviePlayUtil() {
    }

    public static void getMovieUrlAndPlay(final Context context, final MovieDetail movie, final String typeId) {
        MovieUrl.getMovieUrl(movie.getId(), new MovieUrl.Listener<MovieUrl>() {
            @Override
            public void updateData(MovieUrl result) {
                play(context, movie, typeId, result);
            }
        });
    }

    /**
     * A series opens the episode picker; a single movie goes to the quality dialog.
     */
    public static void movieCheckService(Context context, MovieDetail movie, String typeId) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (movie.isSeries()) {
            EpisodeMovieDialogFragment.newInstance(movie.getId(), movie.getName(), movie.getHorPoster(),
                    movie.getServiceId()).show(fm, EpisodeMovieDialogFragment.TAG);
        } else {
            QualityDialogFragment.newInstance(typeId, movie.getId(), movie.getName(), movie.getHorPoster(),
                    movie.getServiceId(), movie.getQuality(), SINGLE_PARTITION).show(fm, QualityDialogFragment.TAG);
        }
    }

    public static void getPartitionUrlAndPlay(final Context context, final MovieDetail movie, String partition,
                                              String quality, final String typeId) {
        MovieUrl.getMoviePartitionUrl(movie.getId(), partition, quality, new MovieUrl.Listener<MovieUrl>() {
            @Override
            public void updateData(MovieUrl result) {
                play(context, movie, typeId, result);
            }
        });
    }

    /**
     * A null result is a failed request, already reported through the bus.
     */
    private static void play(Context context, MovieDetail movie, String typeId, MovieUrl result) {
        if (result == null)
            return;
        if (!"0".equals(result.getResult()) || result.getData() == null) {
            MessageBoxUtils.showMessage(context, result.getMessage(), false);
            return;
        }
        Intent intent = new Intent(context, BasicPlayerActivity.class);
        intent.putExtra(BasicPlayerActivity.ARG_CONTENT_TYPE, BasicPlayerActivity.TYPE_MOVIE);
        intent.putExtra(BasicPlayerActivity.ARG_URL_LINK, result.getData().getUrl());
        intent.putExtra(BasicPlayerActivity.ARG_TITLE, movie.getName());
        intent.putExtra(BasicPlayerActivity.ARG_MOVIE_ID, movie.getId());
        intent.putExtra(BasicPlayerActivity.ARG_TYPE_ID, typeId);
        intent.putExtra(BasicPlayerActivity.ARG_MOVIE_THUMB_URL, result.getData().getThumbUrl());
        context.startActivity(intent);
    }
}
