/*
 * libpatch: Patcher.patch(oldfilePath, newfilePath, patchfilePath) applies a patch in the bsdiff 4 format
 * ("BSDIFF40", then the lengths of the control and diff blocks and the new file's size, then the three
 * bzip2-compressed blocks: control triples, diff bytes, extra bytes) to the old file and writes the new one.
 * Returns 0 on success, non-zero on any error.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

/* an 8-byte little-endian sign-and-magnitude number */
static off_t offtin(const unsigned char *buf)
{
    off_t y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

/* opens the bzip2 block that starts at offset in the patch file */
static BZFILE *open_block(const char *path, off_t offset, FILE **file)
{
    int bzerr;
    *file = fopen(path, "rb");
    if (*file == NULL || fseeko(*file, offset, SEEK_SET) != 0) {
        return NULL;
    }
    return BZ2_bzReadOpen(&bzerr, *file, 0, 0, NULL, 0);
}

/* reads exactly len bytes of a block */
static int read_block(BZFILE *bz, unsigned char *buf, off_t len)
{
    int bzerr = BZ_OK;
    return len == 0 || (BZ2_bzRead(&bzerr, bz, buf, (int) len) == len
                        && (bzerr == BZ_OK || bzerr == BZ_STREAM_END));
}

static unsigned char *read_file(const char *path, off_t *size)
{
    unsigned char *data = NULL;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    if (fseeko(f, 0, SEEK_END) == 0 && (*size = ftello(f)) >= 0 && fseeko(f, 0, SEEK_SET) == 0) {
        data = malloc(*size + 1);
        if (data != NULL && fread(data, 1, *size, f) != (size_t) *size) {
            free(data);
            data = NULL;
        }
    }
    fclose(f);
    return data;
}

static int apply(const char *oldPath, const char *newPath, const char *patchPath)
{
    unsigned char header[32], buf[8];
    FILE *files[3] = {NULL, NULL, NULL};
    BZFILE *ctrl = NULL, *diff = NULL, *extra = NULL;
    unsigned char *oldData = NULL, *newData = NULL;
    off_t oldSize = 0, newSize, ctrlLen, diffLen, oldPos = 0, newPos = 0, triple[3];
    int bzerr, rc = 1;

    FILE *f = fopen(patchPath, "rb");
    if (f == NULL) {
        return 1;
    }
    size_t got = fread(header, 1, 32, f);
    fclose(f);
    if (got != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
        return 2;
    }
    ctrlLen = offtin(header + 8);
    diffLen = offtin(header + 16);
    newSize = offtin(header + 24);
    if (ctrlLen < 0 || diffLen < 0 || newSize < 0) {
        return 2;
    }

    oldData = read_file(oldPath, &oldSize);
    newData = malloc(newSize + 1);
    ctrl = open_block(patchPath, 32, &files[0]);
    diff = open_block(patchPath, 32 + ctrlLen, &files[1]);
    extra = open_block(patchPath, 32 + ctrlLen + diffLen, &files[2]);
    if (oldData == NULL || newData == NULL || ctrl == NULL || diff == NULL || extra == NULL) {
        rc = 3;
        goto done;
    }

    while (newPos < newSize) {
        for (int i = 0; i < 3; i++) {
            if (!read_block(ctrl, buf, 8)) {
                rc = 4;
                goto done;
            }
            triple[i] = offtin(buf);
        }
        /* triple: bytes to add to the old file's, bytes to copy from the extra block, seek in the old file */
        if (triple[0] < 0 || triple[1] < 0 || newPos + triple[0] > newSize
            || !read_block(diff, newData + newPos, triple[0])) {
            rc = 5;
            goto done;
        }
        for (off_t i = 0; i < triple[0]; i++) {
            if (oldPos + i >= 0 && oldPos + i < oldSize) {
                newData[newPos + i] += oldData[oldPos + i];
            }
        }
        newPos += triple[0];
        oldPos += triple[0];
        if (newPos + triple[1] > newSize || !read_block(extra, newData + newPos, triple[1])) {
            rc = 6;
            goto done;
        }
        newPos += triple[1];
        oldPos += triple[2];
    }

    f = fopen(newPath, "wb");
    if (f != NULL) {
        rc = fwrite(newData, 1, newSize, f) == (size_t) newSize ? 0 : 7;
        if (fclose(f) != 0) {
            rc = 7;
        }
    } else {
        rc = 7;
    }

done:
    if (ctrl != NULL) BZ2_bzReadClose(&bzerr, ctrl);
    if (diff != NULL) BZ2_bzReadClose(&bzerr, diff);
    if (extra != NULL) BZ2_bzReadClose(&bzerr, extra);
    for (int i = 0; i < 3; i++) {
        if (files[i] != NULL) fclose(files[i]);
    }
    free(oldData);
    free(newData);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_ixvezo_dzfs_utils_Patcher_patch(JNIEnv *env, jclass cls, jstring oldfilePath,
                                                                 jstring newfilePath, jstring patchfilePath)
{
    const char *oldPath = (*env)->GetStringUTFChars(env, oldfilePath, NULL);
    const char *newPath = (*env)->GetStringUTFChars(env, newfilePath, NULL);
    const char *patchPath = (*env)->GetStringUTFChars(env, patchfilePath, NULL);
    int rc = apply(oldPath, newPath, patchPath);
    (*env)->ReleaseStringUTFChars(env, oldfilePath, oldPath);
    (*env)->ReleaseStringUTFChars(env, newfilePath, newPath);
    (*env)->ReleaseStringUTFChars(env, patchfilePath, patchPath);
    return rc;
}
