/*
 * Stand-in for the libyuv.so, libopus.so and libopenssl.so the native player ships with: an
 * empty library linked against Debian's libyuv, libopus or libssl/libcrypto (see build.sh), so
 * loading it by path loads the Debian library.
 */
