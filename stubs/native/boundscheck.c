/*
 * Stand-in for the bounds-checked C library (libboundscheck) the native player ships with: the
 * secure copy and fill functions, checked against the destination size.
 */
#include <errno.h>
#include <string.h>

int memcpy_s(void *dest, size_t destMax, const void *src, size_t count) {
    if (!dest || !src || count > destMax) return EINVAL;
    memcpy(dest, src, count);
    return 0;
}

int memset_s(void *dest, size_t destMax, int c, size_t count) {
    if (!dest || count > destMax) return EINVAL;
    memset(dest, c, count);
    return 0;
}
