// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit;

public class IncompleteRegionException extends Exception {
    public IncompleteRegionException() { super("Make a region selection first."); }
}
