// Stand-in for Vitamio's universal player activity (io.vov.vitamio, not served): the same plain
// screen as NFullVideoPlayerActivity.
package io.vov.vitamio.activity;

public class UVideoPlayerActivity extends NFullVideoPlayerActivity {
}
