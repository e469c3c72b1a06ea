/*
 * Shows the subfolders of one folder at a time, and a dialog on each tap either returns the tapped
 * folder to the caller or opens it. showFolders rebuilds the list from scratch each time, keeping
 * mFolders in step with the adapter's names. Leaving with Back sets no result here.
 */
package com.mivazo.reddit;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a folder, starting at the external storage folder. Choosing one returns
 * result code 1 with its path in the extra CHOOSENFILE.
 */
public class FileExplore extends ListActivity {
    /**
     * Parallel to the adapter's names: row i of the list is mFolders.get(i), so both are filled in
     * the same order.
     */
    private final List<File> mFolders = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFolders(Environment.getExternalStorageDirectory());
    }

    private void showFolders(File dir) {
        setTitle(dir.getPath());
        mFolders.clear();
        List<String> names = new ArrayList<String>();
        // At the root getParentFile() is null and no "../" row appears, so index 0 is then the
        // first subfolder.
        if (dir.getParentFile() != null) {
            mFolders.add(dir.getParentFile());
            names.add("../");
        }
        // listFiles() gives null for a folder that can't be read; the list then holds only the
        // parent row.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files sort by path, so folders appear in name order.
            Arrays.sort(files);
            for (File file : files) {
                // Plain files are skipped; only folders can be chosen.
                if (file.isDirectory()) {
                    mFolders.add(file);
                    names.add(file.getName() + "/");
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped row may be "../", so the parent itself can be chosen or opened.
        final File folder = mFolders.get(position);
        new AlertDialog.Builder(this).setTitle(folder.getPath())
                .setPositiveButton("Save here", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(1, new Intent().putExtra("CHOOSENFILE", folder.getPath()));
                        finish();
                    }
                }).setNegativeButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showFolders(folder);
                    }
                }).show();
    }
}
