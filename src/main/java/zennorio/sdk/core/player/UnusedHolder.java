package zennorio.sdk.core.player;

class UnusedHolder {
}
