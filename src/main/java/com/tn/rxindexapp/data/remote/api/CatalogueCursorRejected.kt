package com.tn.rxindexapp.data.remote.api

/** Thrown when the server rejects the catalogue sync cursor. */
class CatalogueCursorRejected(cause: Throwable) :
    Exception("Catalogue sync cursor rejected by the server; restart the walk", cause)
