package com.obnofen.internal.mapcore;

parcelable KHttpData;
