/*
 * File-backed key/value store held in one shared instance, where each key is one file in a
 * directory under the app's external files dir. put writes the value with Java object
 * serialization, and get reads it back. A Bitmap is turned into PNG bytes before it is written and
 * is decoded again only when the caller asks get for Bitmap.class. Write failures return false and
 * read failures return null instead of throwing, so callers must check the result.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AISPreference {
    private static AISPreference aisPreference;
    private static Context context;
    private static File prefFile;

    /**
     * The static context and directory are reassigned on every call, even when the instance
     * already exists, so the most recent context passed in decides where files go; mkdirs creates
     * the directory when it is missing.
     */
    public static AISPreference getInstance(Context appContext) {
        context = appContext;
        if (aisPreference == null) {
            aisPreference = new AISPreference(context);
        }
        prefFile = new File(context.getExternalFilesDir(null), "aisPreferece");
        prefFile.mkdirs();
        return aisPreference;
    }

    private AISPreference(Context appContext) {
        context = appContext;
        prefFile = new File(context.getExternalFilesDir(null), "aisPreferece");
        prefFile.mkdirs();
    }

    /**
     * Returns false for a value that is neither a Bitmap nor Serializable, or when writing fails.
     * Returns true after a successful write, and any earlier file for the key is deleted first so
     * the new value replaces it.
     */
    public boolean put(String key, Object value) {
        // Bitmaps are stored as PNG bytes, everything else must be serializable
        if (value instanceof Bitmap) {
            value = serializeBitmap((Bitmap) value);
        } else if (!(value instanceof Serializable)) {
            return false;
        }
        // The key becomes the file name with ".txt" appended, so key "bg" is stored as bg.txt in
        // the store directory.
        File file = new File(prefFile, key + ".txt");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(value);
        } catch (NotSerializableException notSerializable) {
            try {
                fileOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        } catch (IOException ioError) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    /**
     * A missing file raises FileNotFoundException, an IOException, so an unknown key yields null;
     * type only changes the result when it is Bitmap.class, otherwise the caller casts the
     * returned object.
     */
    public Object get(String key, Class type) {
        Object obj = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        File file = new File(prefFile, key + ".txt");
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            obj = objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (IOException ioError) {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (ClassNotFoundException classNotFound) {
            try {
                fileInputStream.close();
                objectInputStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        // put stored the Bitmap as a byte[], so it is decoded back here; decodeByteArray returns
        // null if the bytes are not a valid image.
        if (type.equals(Bitmap.class) && obj != null) {
            obj = deserializeBitmap((byte[]) obj);
        }
        return obj;
    }

    public byte[] serializeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public Bitmap deserializeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Deletes every file in the store directory but keeps the directory, so later get calls return
     * null until put writes again.
     */
    public void clear() {
        for (File file : prefFile.listFiles()) {
            file.delete();
        }
    }
}
