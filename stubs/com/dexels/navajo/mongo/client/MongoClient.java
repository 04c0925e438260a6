/*
 * Stand-in for the host server's MongoDB client; the plug-in only holds a reference to it.
 */
package com.dexels.navajo.mongo.client;

public class MongoClient {
}
