/*
 * Connects the Model's LiveData to the View. setView and setModel must both be called before
 * initView, which registers three observers tied to the View's lifecycle owner, so updates stop
 * once it is destroyed. Nothing is saved or restored across a recreation.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.mainDb.content.InfoModel;

import java.util.List;

public class FileContentDownloadInfoPresenter implements FileContentDownloadInfoFragmentContract.Presenter {
    private FileContentDownloadInfoFragmentContract.Model mModel;
    private FileContentDownloadInfoFragmentContract.View mView;

    /**
     * Each call registers a new set of observers, so it should run once per view.
     */
    @Override
    public void initView() {
        mModel.getDownloadContentFileList().observe(mView.getLifecycleOwner(), new Observer<List<InfoModel>>() {
            @Override
            public void onChanged(@Nullable List<InfoModel> list) {
                mView.setDownloadContentFileList(list);
            }
        });

        mModel.getLoadedFilesObs().observe(mView.getLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // The total is fetched on each change of the count rather than observed, so a
                // change to the total alone leaves the header as it is.
                mView.setHeader(integer, mModel.getFilesToLoad());
            }
        });

        mModel.getLoadingFileProgressObs().observe(mView.getLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // The file id is read alongside the progress, so the View can put the value on
                // that file's row.
                mView.setProgress(mModel.getLoadingFileProgressObs().getValue(), mModel.getmCurrentLoadingFileContentId());
            }
        });
    }

    @Override
    public void restoreState(@Nullable Bundle state) {

    }

    @Override
    public void saveState(@NonNull Bundle state) {

    }

    @Override
    public void setView(FileContentDownloadInfoFragmentContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(FileContentDownloadInfoFragmentContract.Model model) {
        mModel = model;
    }
}
