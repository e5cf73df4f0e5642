/*
 * Kinds of entries in the post lists; PostItem sets POST and CommentItem sets COMMENT.
 */
package net.daltevel.questionbank.postandcomment;

public enum PostType {
    NEW_POST, COMMENT_TO_COMMENT, COMMENT_TO_POST, COMMENT, POST;
}
