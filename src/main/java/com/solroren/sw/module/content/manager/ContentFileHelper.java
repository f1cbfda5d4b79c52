/*
 * Manages the app's files in two folders of the app-specific external files directory, a content
 * root and an RPC folder, and also images kept in the MediaStore. The constructor builds both
 * folder paths and creates any that are missing. Relative paths are joined to the content root by
 * getFilePath, and the stream and folder methods then call isInsideContentRoot to keep the
 * canonical result under the root before touching the disk. The directory walks report files as
 * root-relative paths and find directories that hold no files. The MediaStore methods look up
 * external images by display name, open an existing image or insert a new one under Pictures, and
 * delete images they find by name.
 */
package com.solroren.sw.module.content.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** used to work with external content folder for content files */
public class ContentFileHelper {

    private static final String CONTENT_FILES_FOLDER = "content";
    private static final String CONTENT_RPC_FILES_FOLDER = "content_rpc";

    private static final Logger LOG = Logger.getLogger(ContentFileHelper.class);

    /**
     * Absolute path "<external files dir>/content". Every relative path in this class is resolved
     * against it.
     */
    private String mContentRootPath;
    /**
     * Absolute path "<external files dir>/content_rpc", a sibling of the content root. This class
     * only creates it and returns it.
     */
    private String mContentRPCPath;
    private Context mContext;

    public ContentFileHelper(Context context) {
        mContext = context;

        String externalDir = context.getExternalFilesDir(null).getAbsolutePath();

        // The folder constant is non-empty, so the root is the external directory, a separator and
        // "content".
        mContentRootPath =
                externalDir + (TextUtils.isEmpty(CONTENT_FILES_FOLDER) ? "" : File.separator + CONTENT_FILES_FOLDER);
        mContentRPCPath = externalDir + File.separator + CONTENT_RPC_FILES_FOLDER;

        LOG.debug("Content folder '" + mContentRootPath + "'");
        LOG.debug("Content rpc folder '" + mContentRPCPath + "'");

        // Both folders exist once construction ends, so getFilesList and getEmptyDirectoryList can
        // list the root directly.
        createContentFolderIfNotExsist();
    }

    // todo before using this method, need to look for file with this.exist
    /**
     * Get output stream for file, create file and nested folders if necessary
     *
     * @param filePath file path in content folder (relative path)
     * @return FileOutputStream
     * @throws FileNotFoundException
     */
    public FileOutputStream getFileOutputStream(String filePath) throws FileNotFoundException {
        // The relative path is joined with "/": "day1/a.png" becomes "<root>/day1/a.png", while
        // "../x" canonicalises outside the root and is rejected below.
        File f = new File(getFilePath(filePath));
        if (!isInsideContentRoot(f)) {
            // A rejected path is reported as FileNotFoundException carrying the relative path, the
            // same type the stream constructor throws.
            throw new FileNotFoundException(filePath);
        }

        // check folder, if not exist create it
        File folder = f.getParentFile();
        // Creates any missing parent folders and ignores the result, so a failure shows up when
        // the stream cannot be opened. The stream is opened in append mode, so an existing file
        // grows rather than being truncated.
        folder.mkdirs();

        // if file exist, move cursor to end
        return new FileOutputStream(f, true);
    }

    /**
     * Returns null, not an exception, when the path leaves the root, the file is missing or
     * opening fails, so callers must check for null.
     */
    public FileInputStream getFileInputStream(String filePath) {
        File f = new File(getFilePath(filePath));
        if (isInsideContentRoot(f) && f.exists()) {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public long getFileLength(String filePath) {

        // Resolves with the File(parent, child) constructor. File.length() gives 0 for a missing
        // file, so 0 does not tell empty from missing.
        File f = new File(mContentRootPath, filePath);

        return getFileLength(f);
    }

    public long getFileLength(File f) {

        return f.length();
    }

    public boolean exists(String filePath) {
        File f = new File(mContentRootPath, filePath);

        return f.exists();
    }

    /**
     * A plain string join with no normalisation: "a/b.txt" gives "<root>/a/b.txt". Callers pass
     * the result to isInsideContentRoot to catch ".." segments.
     */
    public String getFilePath(String filePath) {
        return mContentRootPath + "/" + filePath;
    }

    public String getContentPath() {
        return mContentRootPath;
    }

    public String getContentRPCPath() { return mContentRPCPath; }

    /**
     * Creates the folder and its parents only when the path resolves inside the root and the
     * folder does not yet exist. A failed creation is not reported.
     */
    public void prepareDayFolder(String dayFolder) {
        File dayFolderDir = new File(getFilePath(dayFolder));
        if (isInsideContentRoot(dayFolderDir) && !dayFolderDir.exists()) {
            dayFolderDir.mkdirs();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator stops a sibling such as "<root>2" from matching, and the root itself counts as
     * inside. If canonicalisation throws, the path is treated as outside.
     */
    private boolean isInsideContentRoot(File f) {
        try {
            String root = new File(mContentRootPath).getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(root) || path.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects every regular file under the root, recursively, as root-relative paths. Empty
     * directories add nothing.
     */
    public ArrayList<String> getFilesList() {
        ArrayList<String> allFiles = new ArrayList<>();

        getFileList(new File(mContentRootPath), allFiles);

        return allFiles;
    }

    private void getFileList(File dir, ArrayList<String> allFilesList) {
        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                getFileList(file, allFilesList);
            } else {
                // Strips the root prefix plus one separator, so with root "/x/content" the file
                // "/x/content/d/a.png" becomes "d/a.png". This works because child paths are built
                // from mContentRootPath, so the prefix matches character for character.
                allFilesList.add(file.getPath().substring(mContentRootPath.length() + 1));
            }
        }
    }

    /**
     * Collects directories under the root that have no regular file as a direct child. The root
     * itself is never added.
     */
    public ArrayList<File> getEmptyDirectoryList() {
        ArrayList<File> list = new ArrayList<>();
        getEmptyDirectory(true, new File(mContentRootPath), list);
        return list;
    }

    private void getEmptyDirectory(boolean isRoot, File dir, ArrayList<File> allFilesList) {
        boolean isFile = false;
        File[] files = dir.listFiles();

        for (File file : files) {
            // isFile stays true once any direct child is a regular file. Subdirectories are
            // descended into either way.
            if (!isFile) {
                isFile = file.isFile();
            }
            if (file.isDirectory()) {
                getEmptyDirectory(false, file, allFilesList);
            }
        }

        // A directory whose only children are subdirectories is reported as well. Because
        // recursion runs first, children are added before their parents.
        if (!isRoot && !isFile) {
            allFilesList.add(dir);
        }

    }

    /**
     * Creates each folder with its parents when it is missing. The mkdirs result is only logged.
     */
    private void createContentFolderIfNotExsist() {

        boolean dresult;
        File contentRoot = new File(mContentRootPath);

        if (!contentRoot.exists()) {
            dresult = contentRoot.mkdirs();
            LOG.debug("Create content folder. Result:'" + dresult + "'");
        }

        File contentRPC = new File(mContentRPCPath);
        if (!contentRPC.exists()) {
            dresult = contentRPC.mkdirs();
            LOG.debug("Create content rpc folder. Result:'" + dresult + "'");
        }

    }

    /**
     * Scans all external images, sorted by display name, and returns the first whose display name
     * equals fileRelPath exactly, or null when none does. The parameter hides the mContext field.
     */
    public MediaImageFile getMediaImageFile(Context mContext, String fileRelPath) {
        String folder = fileRelPath;

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";
        // On Android 10 (Q) and later the external volume's collection is queried, and older
        // versions use EXTERNAL_CONTENT_URI. try-with-resources closes the cursor on every exit,
        // including the early return.
        try (Cursor cursor = mContext.getContentResolver().query(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        )) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                long size = cursor.getLong(sizeColumn);
                // The returned URI is built from EXTERNAL_CONTENT_URI and the row id, whichever
                // collection was queried.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                );

                if (folder.equals(name)) {
                    return new MediaImageFile(contentUri, name, size);
                }
            }
        }
        return null;
    }

    /**
     * Runs the same query as getMediaImageFile but keeps every image whose display name
     * ContentFile.isIRFile accepts, in ascending name order. The list is empty when nothing
     * matches.
     */
    public List<MediaImageFile> getMediaImageFiles(Context mContext) {
        List<MediaImageFile> mediaImageFiles = new ArrayList<>();

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";
        try (Cursor cursor = mContext.getContentResolver().query(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        )) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                long size = cursor.getLong(sizeColumn);
                if(ContentFile.isIRFile(name)) {
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                    );
                    mediaImageFiles.add(new MediaImageFile(contentUri, name, size));
                }
            }
        }
        return mediaImageFiles;
    }

    /**
     * First tries to open the given entry's URI in "w" mode. If that throws FileNotFoundException,
     * it falls through and inserts a new entry named fileName under Pictures/folder. Closing the
     * returned stream also closes its ParcelFileDescriptor.
     */
    public FileOutputStream getOpenOutputStreamMediaImage(Context context, MediaImageFile mediaImageFile, String fileName, String folder) throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        FileOutputStream fos;

        if (mediaImageFile != null && mediaImageFile.getUri() != null) {
            try {
                Uri existingUri = mediaImageFile.getUri();
                fos = new ParcelFileDescriptor.AutoCloseOutputStream(
                        resolver.openFileDescriptor(existingUri, "w", null));
                return fos;
            } catch (FileNotFoundException e) {
                Log.d(LOG.toString(), e.getMessage());
            }
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");

        // From Android 10 the location is passed as RELATIVE_PATH. Earlier versions need an
        // absolute DATA path, so the folder is made here with mkdir, which creates only the last
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + folder);

        } else {
            String imagesDir = Environment.getExternalStorageDirectory().toString()
                    + "/" + Environment.DIRECTORY_PICTURES + "/" + folder;
            File file = new File(imagesDir);
            file.mkdir();
            contentValues.put(MediaStore.Images.Media.DATA, imagesDir + "/" + fileName);

        }

        Uri uri = resolver.insert(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        // insert returns null when the provider cannot create the row, and this is raised as the
        // method's declared FileNotFoundException.
        if (uri == null) {
            throw new FileNotFoundException("Cannot create media entry for " + fileName);
        }
        fos = new ParcelFileDescriptor.AutoCloseOutputStream(resolver.openFileDescriptor(uri, "w", null));
        return fos;
    }

    /**
     * Opens the URI for reading and writing. Any exception is printed and null is returned, so
     * callers must check for null.
     */
    public AssetFileDescriptor getFileDescriptorUri(Context context, Uri uri) {
        AssetFileDescriptor dataFileDescr = null;
        try {
            dataFileDescr = context.getContentResolver().openAssetFileDescriptor(uri, "rw");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataFileDescr;
    }

    /**
     * Looks up the image by display name and returns -1 when none matches. Otherwise it returns
     * the row count the resolver reports for the delete.
     */
    public int deleteMediaImageFile(Context context, String fileRelPath) {
        MediaImageFile mediaImageFile = getMediaImageFile(context, fileRelPath);
        if (mediaImageFile == null)
            return -1;
        return context.getContentResolver().delete(mediaImageFile.getUri(), null, null);
    }
}
