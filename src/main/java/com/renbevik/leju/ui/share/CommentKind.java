/*
 * Declares two constants, ActivityComment and ShareComment, for telling the two comment kinds
 * apart.
 */
package com.renbevik.leju.ui.share;

public enum CommentKind {
    ActivityComment, ShareComment
}
