/*
 * Subtype of NewsItem that adds no fields or methods.
 */
package com.zalvino.nobelapp.newsreader.entity;

public class RemoteNewsItem extends NewsItem {
}
