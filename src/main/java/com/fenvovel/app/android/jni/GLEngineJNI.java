/*
 * Java face of a native map engine. The static initializer loads the shared library, the int
 * constants name the enum-like values that the native methods take and return, and the nested
 * classes carry plain data across the boundary. Instances come only from the native
 * CreateMapEngine, since the constructor is private, and each holds two native handles. Most calls
 * then take a view id plus one of these constants, for example SetBool with an eParameterBool_
 * index. Results that Java cannot return by reference come back through caller-allocated arrays or
 * objects such as LatLonHeight, Point2d or EngineState[]. The few Java method bodies fill in
 * default arguments (false, 0, 0L or 0.0) and forward to the native overload that takes them.
 */
package com.fenvovel.app.android.jni;

public class GLEngineJNI {

	static {
		// Runs once, when the class is initialized, for example on the first call to any static or
		// native method. The int constants below are compile-time constants and are inlined at
		// their use sites, so reading them alone does not load the library. If loading fails, the
		// thrown error leaves the class unusable, and later uses fail with NoClassDefFoundError.
		System.loadLibrary("GLEngineJNI");
	}

	/**
	 * Values for TnMapAnnotationParams.annotationType and for the annotationType argument of
	 * GetDefaultAnnotationParams. The two-argument GetDefaultAnnotationParams passes 0, which is
	 * ANNOTATION_FIXED.
	 */
	public final static int ANNOTATION_FIXED = 0;
	public final static int ANNOTATION_BILLBOARD = 1;
	public final static int ANNOTATION_SPRITE = 2;
	public final static int ANNOTATION_SPLATTED = 3;
	public final static int ANNOTATION_2D = 4;
	public final static int ANNOTATION_SCREEN = 5;
	/**
	 * Codes for SetOrientation and the result of GetOrientation. Every code is 0 or higher except
	 * Invalid, which is -1.
	 */
	public final static int eOrientation_Invalid = -1;
	public final static int eOrientation_PortraitBottom = 0;
	public final static int eOrientation_PortraitTop = 1;
	public final static int eOrientation_LandscapeLeft = 2;
	public final static int eOrientation_LandscapeRight = 3;
	/**
	 * Indexes for SetBool and GetBool, numbered densely from 0 to 27. The meaning of each index is
	 * fixed by the native side, so inserting or renumbering one here shifts every later parameter.
	 */
	public static final int eParameterBool_ShowCar = 0;
	public static final int eParameterBool_ShowADI = 1;
	public static final int eParameterBool_ShowRoute = 2;
	public static final int eParameterBool_ShowMapScale = 3;
	public static final int eParameterBool_EnglishUnits = 4;
	public static final int eParameterBool_ShowRegions = 5;
	public static final int eParameterBool_ShowRoads = 6;
	public static final int eParameterBool_ShowAnnotations2D = 7;
	public static final int eParameterBool_ShowAnnotations3D = 8;
	public static final int eParameterBool_ShowAnnotationsModel = 9;
	public static final int eParameterBool_ShowText2D = 10;
	public static final int eParameterBool_ShowDebugGrid = 11;
	public static final int eParameterBool_ShowTrafficHighlight = 12;
	public static final int eParameterBool_ShowTrafficIncidents = 13;
	public static final int eParameterBool_ShowBreadcrumbs = 14;
	public static final int eParameterBool_ShowText3D = 15;
	public static final int eParameterBool_ShowLandmarks = 16;
	public static final int eParameterBool_RecordBreadcrumbs = 17;
	public static final int eParameterBool_ShowSky = 18;
	public static final int eParameterBool_ShowAnnotationsScreen = 19;
	public static final int eParameterBool_DisableVehicleSmoothing = 20;
	public static final int eParameterBool_ShowDebugInfo = 21;
	public static final int eParameterBool_EnableDangerCone = 22;
	public static final int eParameterBool_ShowRangeRings = 23;
	public static final int eParameterBool_LowDetailView = 24;
	public static final int eParameterBool_DriveRightSide = 25;
	public static final int eParameterBool_ShowAnnotationBillboardLabel = 26;
	public static final int eParameterBool_ShowStatsGraph = 27;
	/**
	 * Indexes for SetDouble, GetDouble and the per-zoom SetDoubleArray and GetDoubleArray. These
	 * are numbered separately from the bool indexes, so 0 here is CarScale while 0 for SetBool is
	 * ShowCar.
	 */
	public final static int eParameterDouble_CarScale = 0;
	public final static int eParameterDouble_ADILatitude = 1;
	public final static int eParameterDouble_ADILongitude = 2;
	public final static int eParameterDouble_VerticalOffset = 3;
	public final static int eParameterDouble_LODBias = 4;
	public final static int eParameterDouble_CameraDeclination2D = 5;
	public final static int eParameterDouble_CameraDeclination3D = 6;
	public final static int eParameterDouble_HorizontalOffset = 7;
	public final static int eParameterDouble_AnnotationScale2D = 8;
	public final static int eParameterDouble_AnnotationScale3D = 9;
	public static final int eParameterDouble_DangerConeFieldOfView = 10;
	public static final int eParameterDouble_DangerConeRadius = 11;
	public static final int eParameterDouble_EyeDistance = 12;
	public static final int eParameterDouble_OverlayAlpha = 13;
	/**
	 * Index for GetBinary and SetBinary. The eParameterString_ index on the next line belongs to
	 * SetStringList.
	 */
	public final static int eParameterBinary_Breadcrumbs = 0;
	public final static int eParameterString_NoDraw = 0;
	/**
	 * Combined modes equal the bitwise OR of single ones: PanAndZoom is Zoom | Pan (1 | 2 = 3),
	 * and PanAndZoomAndRotate is 1 | 2 | 4 = 7. Tilt takes the next free bit, 8. These are passed
	 * to SetMultiTouchMode and returned by GetMultiTouchMode.
	 */
	public final static int eMultiTouchMode_Invalid = -1;
	public final static int eMultiTouchMode_Auto = 0;
	public final static int eMultiTouchMode_Zoom = 1;
	public final static int eMultiTouchMode_Pan = 2;
	public final static int eMultiTouchMode_PanAndZoom = 3;
	public final static int eMultiTouchMode_Rotate = 4;
	public final static int eMultiTouchMode_PanAndZoomAndRotate = 7;
	public final static int eMultiTouchMode_Tilt = 8;
	/**
	 * Phase codes for the event argument of HandleTouchEvent and HandleMultiTouchEvent. A drag is
	 * sent as Begin, then any number of Move events, then End.
	 */
	public final static int eTouchEvent_Invalid = -1;
	public final static int eTouchEvent_Begin = 0;
	public final static int eTouchEvent_Move = 1;
	public final static int eTouchEvent_End = 2;
	/**
	 * Values for SetInteractionMode and the result of GetInteractionMode.
	 */
	public final static int eInteractionMode_Invalid = -1;
	public final static int eInteractionMode_None = 0;
	public final static int eInteractionMode_PanAndZoom = 1;
	public final static int eInteractionMode_FollowVehicle = 2;
	public final static int eInteractionMode_RotateAroundPoint = 3;
	public final static int eInteractionMode_FreeLook = 4;
	/**
	 * Values for SetRenderingMode and the result of GetRenderingMode. The 3D group is numbered 0
	 * to 2 and the 2D group 3 to 5.
	 */
	public final static int eRenderingMode_Invalid = -1;
	public final static int eRenderingMode_3D = 0;
	public final static int eRenderingMode_3DNorthUp = 1;
	public final static int eRenderingMode_3DHeadingUp = 2;
	public final static int eRenderingMode_2D = 3;
	public final static int eRenderingMode_2DNorthUp = 4;
	public final static int eRenderingMode_2DHeadingUp = 5;
	/**
	 * Method codes for the three-argument HighlightRoute. The two-argument overload always passes
	 * 0, which is Desaturate.
	 */
	public static final int eHighlightMethod_Desaturate = 0;
	public static final int eHighlightMethod_DesaturateBackgroundToo = 1;
	/**
	 * Event codes for Notify.
	 */
	public final static int eEvent_NewRoute = 0;
	public final static int eEvent_NewTraffic = 1;
	public final static int eEvent_NewWeather = 2;
	public static final int eEvent_FlushEngineData_DO_NOT_USE = 3;
	public static final int eEvent_ClearCaches_DO_NOT_USE = 4;
	public static final int eEvent_ShowCarModel_DO_NOT_USE = 5;
	public static final int eEvent_ShowPedestrianModel_DO_NOT_USE = 6;
	public final static int eEvent_ShowDotModel_DO_NOT_USE = 7;
	public final static int eEvent_NewTileAnnotations = 8;
	public final static int eEvent_ClearBreadcrumbs = 9;
	public final static int eEvent_DumpGlyphs = 10;
	public static final int eEvent_EngineBackgrounded = 11;
	public static final int eEvent_FreeMemory = 12;
	public static final int eEvent_NewConfig = 13;
	/**
	 * Log levels for SetTopicLevel and SetAllTopicLevels. They are declared out of order, but
	 * their values rise from 0 (disabled) through 1 (error), 2 (warning) and 3 (info) to 4
	 * (verbose).
	 */
	public static final int TnInfo = 3;
	public static final int TnLogError = 1;
	public static final int TnVerbose = 4;
	public static final int TnLogWarning = 2;
	public static final int TnLogDisabled = 0;
	/**
	 * Layer ids for TnMapAnnotationParams.layer, EnableAnnotationLayer, DisableAnnotationLayer and
	 * RequestTileAnnotations. Built-in layers are 0 to 7. Ids from UserDefined (32) to
	 * MaxUserDefined (127) are left for callers, which gives 96 custom layers. NoLayer is -1.
	 */
	public static final int eTnMapLayer_NoLayer = -1;
	public static final int eTnMapLayer_TilePoiLayer = 0;
	public static final int eTnMapLayer_PoiLayer = 1;
	public static final int eTnMapLayer_TrafficIncident = 2;
	public static final int eTnMapLayer_TrafficCamera = 3;
	public static final int eTnMapLayer_TrafficSpeedTrap = 4;
	public static final int eTnMapLayer_RouteWaypoint = 5;
	public static final int eTnMapLayer_Vehicle = 6;
	public static final int eTnMapLayer_3dText = 7;
	public static final int eTnMapLayer_UserDefined = 32;
	public static final int eTnMapLayer_MaxUserDefined = 127;
	/**
	 * Codes for the eTnColorFormat argument of the four-argument AddAnnotationGraphic. They cover
	 * uncompressed layouts (0 to 4) and S3TC and PVRTC compressed layouts (5 to 12).
	 */
	public final static int eColorFormat_Alpha = 0;
	public final static int eColorFormat_Alpha16 = 1;
	public final static int eColorFormat_LuminanceAlpha = 2;
	public final static int eColorFormat_RGB = 3;
	public final static int eColorFormat_RGBA = 4;
	public final static int eColorFormat_RGB_S3TC_DXT1 = 5;
	public final static int eColorFormat_RGBA_S3TC_DXT1 = 6;
	public final static int eColorFormat_RGBA_S3TC_DXT3 = 7;
	public final static int eColorFormat_RGBA_S3TC_DXT5 = 8;
	public final static int eColorFormat_RGB_PVRTC_4BPPV1 = 9;
	public final static int eColorFormat_RGB_PVRTC_2BPPV1 = 10;
	public final static int eColorFormat_RGBA_PVRTC_4BPPV1 = 11;
	public final static int eColorFormat_RGBA_PVRTC_2BPPV1 = 12;
	/**
	 * States returned by GetRenderBufferObjectStatus for a handle from CreateRenderBufferObject.
	 */
	public final static int eRBOStatus_eUnCreate = 0;
	public final static int eRBOStatus_eCreating = 1;
	public final static int eRBOStatus_eCreated = 2;
	public final static int eRBOStatus_eBinding = 3;
	public final static int eRBOStatus_eBinded = 4;
	public final static int eRBOStatus_eUnBinding = 5;
	/**
	 * Values for EnableRasterType. NONE is the last value, 7.
	 */
	public static final int eRasterEnable_Aerial = 0;
	public static final int eRasterEnable_AerialWithLabels = 1;
	public static final int eRasterEnable_Road = 2;
	public static final int eRasterEnable_TerrainAerial = 3;
	public static final int eRasterEnable_TerrainAerialWithLabels = 4;
	public static final int eRasterEnable_TerrainRoad = 5;
	public static final int eRasterEnable_HeightmapAsRaster = 6;
	public static final int eRasterEnable_NONE = 7;
	/**
	 * Indexes for SetTerrainGridResolution. The index is not the grid size: index 0 names 32, and
	 * each step doubles it, so index 3 names 256.
	 */
	public final static int eTerrainGridResolution_32 = 0;
	public final static int eTerrainGridResolution_64 = 1;
	public final static int eTerrainGridResolution_128 = 2;
	public final static int eTerrainGridResolution_256 = 3;

	// native handles of the engine and its client support
	private long engineId;
	private long supportId;

	/** Instances are created by the native side through CreateMapEngine. */
	private GLEngineJNI(long engineId, long supportId) {
		// The constructor is private, so Java code outside this class cannot build an engine.
		// Every instance comes from CreateMapEngine.
		this.engineId = engineId;
		this.supportId = supportId;
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public static class TnMapAnnotationParams {

		// lat
		public double degreeLatitude;
		// long
		public double degreeLongitude;
		// height
		public double meterHeight;
		// price tag (pin) | for Billboard
		public String text;
		// price tag (pin) size | for billboard
		public double renderSize;
		// | vector layer stuff
		public int layer;
		// | vector layer stuff
		public double priorityBias;
		/**
		 * The fields are public and also have getters and setters, so they can be read or written
		 * either way. The setters do no checking of their own.
		 */
		public boolean alwaysVisible;
		public double rotation;
		public String style;
		public String styleKey;
		public String icon_name;
		/**
		 * text_x and text_y are the text's pixel offset, and icon_x, icon_y, icon_w and icon_h are
		 * the icon's offset and size in pixels. All are documented on their accessors.
		 */
		public int text_x, text_y;
		public int icon_x, icon_y, icon_w, icon_h;
		/**
		 * Java bytes are signed, so channel values above 127 must be cast. For example, (byte) 200
		 * is stored as -56, and the full value 255 becomes -1.
		 */
		public byte textColorRed, textColorGreen, textColorBlue,
				textColorAlpha;
		public byte outlineColorRed, outlineColorGreen, outlineColorBlue,
				outlineColorAlpha;
		/**
		 * Texture coordinates, documented on the setters as lying in 0 to 1. No setter enforces
		 * that range.
		 */
		public double texcoord_left, texcoord_bottom, texcoord_right,
				texcoord_top;
		public double animation_time;
		public int annotationType;

		/**
		 * A group name that can be shared by many annotations. EnableAnnotationByGroup and
		 * DisableAnnotationByGroup take a name of the same kind.
		 */
		public String immunity_group;

		public String GetImmunityGroupName() {
			return immunity_group;
		}

		/**
		 * Like the other setters of this class, this returns the same object, so calls can be
		 * chained, for example params.SetText(t).SetRenderSize(2.0).
		 */
		public TnMapAnnotationParams SetImmunityGroupName(
				String immunity_group_name) {
			this.immunity_group = immunity_group_name;
			return this;
		}

		public double GetLatitudeDegrees() {
			return degreeLatitude;
		}

		public double GetLongitudeDegrees() {
			return degreeLongitude;
		}

		public double GetHeightMeters() {
			return meterHeight;
		}

		/**
		 * This overload leaves meterHeight unchanged rather than resetting it to 0. An object
		 * reused after the three-argument form therefore keeps its old height.
		 */
		public TnMapAnnotationParams SetLatitudeLongitude(double latDegrees,
				double lonDegrees) {
			degreeLatitude = latDegrees;
			degreeLongitude = lonDegrees;
			return this;
		}

		/**
		 * Height is in meters above worlds "flat" surface, even if there is
		 * hilly, mountainous terrain below the annotation.
		 */
		public TnMapAnnotationParams SetLatitudeLongitude(double latDegrees,
				double lonDegrees, double heightInM) {
			degreeLatitude = latDegrees;
			degreeLongitude = lonDegrees;
			meterHeight = heightInM;
			return this;
		}

		/** Label text displayed at this location. */
		public String GetText() {
			return text;
		}

		public TnMapAnnotationParams SetText(String text) {
			// The string reference is stored as given, and null is accepted here.
			this.text = text;
			return this;
		}

		/** Specifies the scaling factor for this annotation */
		public double GetRenderSize() {
			return renderSize;
		}

		public TnMapAnnotationParams SetRenderSize(double renderSize) {
			this.renderSize = renderSize;
			return this;
		}

		/** Annotation layer for visibility classification. */
		public int GetAnnotationLayer() {
			return layer;
		}

		public TnMapAnnotationParams SetAnnotationLayer(int layer) {
			// Expected to hold one of the eTnMapLayer_ ids, either a built-in one or one from 32
			// to 127.
			this.layer = layer;
			return this;
		}

		/** The amount of priority bias to associate with this annotation. */
		public double GetPriorityBias() {
			return priorityBias;
		}

		/** The amount of priority bias to associate with this annotation. */
		public TnMapAnnotationParams SetPriorityBias(double priorityBias) {
			// Stored as given; its effect on ordering is decided on the native side.
			this.priorityBias = priorityBias;
			return this;
		}

		/**
		 * For sprites - always render this texture - don't cull away even it
		 * occluded\n
		 */
		public boolean GetAlwaysVisible() {
			return alwaysVisible;
		}

		public TnMapAnnotationParams SetAlwaysVisible(boolean alwaysVisible) {
			// Plain flag store; the rendering behaviour is documented on the getter above.
			this.alwaysVisible = alwaysVisible;
			return this;
		}

		/** Icon rotation | for Billboard */
		public double GetRotation() {
			return rotation;
		}

		public TnMapAnnotationParams SetRotation(double rotation) {
			// Stored as given, with no normalization of the angle.
			this.rotation = rotation;
			return this;
		}

		/**
		 * For billboards - bubble type (e.g. "rounded_transparent") | for
		 * billboard
		 */
		public String GetStyle() {
			return style;
		}

		public TnMapAnnotationParams SetStyle(String style) {
			// Stored as given; a null style is not checked here.
			this.style = style;
			return this;
		}

		/** For landmarks - the icon to display under text | for billboard */
		public String GetIconName() {
			return icon_name;
		}

		public TnMapAnnotationParams SetIconName(String iconName) {
			// Stores the icon name by reference, without lookup or validation.
			this.icon_name = iconName;
			return this;
		}

		/** Pixel offset of text | for billboard */
		public int GetTextX() {
			return text_x;
		}

		/** Pixel offset of text | for billboard */
		public int GetTextY() {
			return text_y;
		}

		/** Pixel offset of text | for billboard */
		public TnMapAnnotationParams SetTextX(int text_x) {
			this.text_x = text_x;
			return this;
		}

		/** Pixel offset of text | for billboard */
		public TnMapAnnotationParams SetTextY(int text_y) {
			this.text_y = text_y;
			return this;
		}

		/** Pixel offset of icon. | for billboard */
		public int GetIconX() {
			return icon_x;
		}

		/** Pixel offset of icon. | for billboard */
		public int GetIconY() {
			return icon_y;
		}

		/** Pixel offset of icon. | for billboard */
		public TnMapAnnotationParams SetIconX(int icon_x) {
			this.icon_x = icon_x;
			return this;
		}

		/** Pixel offset of icon. | for billboard */
		public TnMapAnnotationParams SetIconY(int icon_y) {
			this.icon_y = icon_y;
			return this;
		}

		/** Icon width in pixels | for billboard */
		public int GetIconWidth() {
			return icon_w;
		}

		/** Icon height in pixels | for billboard */
		public int GetIconHeight() {
			return icon_h;
		}

		/** Icon width in pixels | for billboard */
		public TnMapAnnotationParams SetIconWidth(int icon_w) {
			this.icon_w = icon_w;
			return this;
		}

		/** Icon height in pixels | for billboard */
		public TnMapAnnotationParams SetIconHeight(int icon_h) {
			this.icon_h = icon_h;
			return this;
		}

		/**
		 * If color != 0 - overrides style pack for price tag color | for
		 * billboard
		 */
		public byte GetTextColorRed() {
			return textColorRed;
		}

		public byte GetTextColorBlue() {
			return textColorBlue;
		}

		public byte GetTextColorGreen() {
			return textColorGreen;
		}

		public byte GetTextColorAlpha() {
			return textColorAlpha;
		}

		/**
		 * If color != 0 - overrides style pack for price tag color | for
		 * billboard
		 */
		public TnMapAnnotationParams SetTextColor(byte red, byte blue,
				byte green, byte alpha) {
			// The arguments come in red, blue, green, alpha order, and each is stored in the field
			// with the matching name. Callers must therefore pass blue second and green third.
			// This differs from TnMapArrowParams, which takes r, g, b, a.
			textColorRed = red;
			textColorBlue = blue;
			textColorGreen = green;
			textColorAlpha = alpha;

			return this;
		}

		/**If color != 0 - overrides style pack for price tag color | for
         *  billboard */
		public byte GetOutlineColorRed() {
			return outlineColorRed;
		}

		public byte GetOutlineColorBlue() {
			return outlineColorBlue;
		}

		public byte GetOutlineColorGreen() {
			return outlineColorGreen;
		}

		public byte GetOutlineColorAlpha() {
			return outlineColorAlpha;
		}

		/**
		 * If color != 0 - overrides style pack for price tag color | for
		 * billboard
		 */
		public TnMapAnnotationParams SetOutlineColor(byte red, byte blue,
				byte green, byte alpha) {
			// Same red, blue, green, alpha argument order as SetTextColor. Each value goes to the
			// outline field with the matching name.
			outlineColorRed = red;
			outlineColorBlue = blue;
			outlineColorGreen = green;
			outlineColorAlpha = alpha;

			return this;
		}

		/** Explicity texcoords. Must be between 0 and 1. */
		public double GetTexCoordLeft() {
			return texcoord_left;
		}

		public double GetTexCoordBottom() {
			return texcoord_bottom;
		}

		public double GetTexCoordRight() {
			return texcoord_right;
		}

		public double GetTexCoordTop() {
			return texcoord_top;
		}

		/** Explicity texcoords. Must be between 0 and 1. */
		public TnMapAnnotationParams SetTexCoordLeft(double texcoord_left) {
			// No clamping is done: a value such as 1.5 is stored unchanged. The same holds for the
			// other three texcoord setters.
			this.texcoord_left = texcoord_left;
			return this;
		}

		/** Explicity texcoords. Must be between 0 and 1. */
		public TnMapAnnotationParams SetTexCoordBottom(double texcoord_bottom) {
			this.texcoord_bottom = texcoord_bottom;
			return this;
		}

		/** Explicity texcoords. Must be between 0 and 1. */
		public TnMapAnnotationParams SetTexCoordRight(double texcoord_right) {
			this.texcoord_right = texcoord_right;
			return this;
		}

		/** Explicity texcoords. Must be between 0 and 1. */
		public TnMapAnnotationParams SetTexCoordTop(double texcoord_top) {
			this.texcoord_top = texcoord_top;
			return this;
		}

		/** If greater than 0.0f, will fade in/out of visibility */
		public double GetAnimationTime() {
			return animation_time;
		}

		public TnMapAnnotationParams SetAnimationTime(double animation_time) {
			// Stored as given. Per the getter, 0.0 or less means no fade.
			this.animation_time = animation_time;
			return this;
		}

		/**
		 * Changing the annotation type after creation will have no impact, as
		 * bubble annotations, sprite annotations, etc, are all different
		 * back-end entities - even though they share the same interface.
		 */
		public int GetAnnotationType() {
			return annotationType;
		}

		public TnMapAnnotationParams SetAnnotationType(int annotationType) {
			// Expected to be one of the ANNOTATION_ codes, 0 to 5. Per the getter's note, it only
			// matters before the annotation is created.
			this.annotationType = annotationType;
			return this;
		}

	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static class TnMapBillboardParams extends TnMapAnnotationParams {
		/** Size to render the overall bounding box of the annotations */
		public double cull_bounds_scale;
		/** Border to add around icons */
		public double icon_border_w;

		/** Size to render the overall bounding box of the annotations */
		public void SetCullBoundsScale(double p) {
			// Unlike the inherited setters, these two return void and cannot be chained. The
			// inherited fluent setters return the base type, so a chain started on a billboard
			// object loses the TnMapBillboardParams type. Call these separately.
			cull_bounds_scale = p;
		}

		public double GetCullBoundsScale() {
			return cull_bounds_scale;
		}

		/** Border to add around icons */
		public void SetIconBorderW(double p) {
			// Stored as given, with no range check.
			icon_border_w = p;
		}

		public double GetIconBorderW() {
			return icon_border_w;
		}

	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public static class TnMapArrowParams {

		/**
		 * Inner and outer arrow colors as signed bytes. The setters below take them in r, g, b, a
		 * order.
		 */
		public byte inner_color_r, inner_color_g, inner_color_b,
				inner_color_a;
		public byte outer_color_r, outer_color_g, outer_color_b,
				outer_color_a;
		/**
		 * Width arrays are held by reference; null is not checked here.
		 */
		public double[] innerWidths;
		public double[] outerWidths;
		public double length_forward;
		public double length_backward;
		public boolean stretch_right;
		public boolean detached_head;

		/** Set the outer color of a directional arrow, as RGBA bytes. */
		public void SetOuterColor(byte r, byte g, byte b, byte a) {
			// Assigns the four channels in the order they are passed, red first. Like
			// SetInnerColor, it returns void, so it cannot be chained.
			outer_color_r = r;
			outer_color_g = g;
			outer_color_b = b;
			outer_color_a = a;
		}

		/** Set the inner color of a directional arrow, as RGBA bytes. */
		public void SetInnerColor(byte r, byte g, byte b, byte a) {
			inner_color_r = r;
			inner_color_g = g;
			inner_color_b = b;
			inner_color_a = a;

		}

	};

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static class TnBitmap {
		/**
		 * The constructor keeps the caller's array reference rather than copying it, so later
		 * changes to that array show through. The array reference itself is not final and may be
		 * replaced, while the three dimension and format ints are fixed at construction.
		 */
		public byte[] bytes;
		final public int width, height, format;

		/**
		 * GetBitmapSnapshot returns this type. Its format field is an int code.
		 */
		public TnBitmap(byte[] bytes, int width, int height, int format) {
			this.bytes = bytes;
			this.width = width;
			this.height = height;
			this.format = format;
		}
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public static class ZoomValuePair {
		/**
		 * One value paired with the zoom level it applies to. Arrays of these are the input of
		 * SetDoubleArray and the result of GetDoubleArray, giving a parameter different values at
		 * different zoom levels.
		 */
		public double value;
		public int zoomLevel;
	}

	// -----------------------------------------------------------------------------
	public static class EngineState {
		/**
		 * Takes all 28 fields positionally, in the order they are declared below. Several
		 * neighbouring parameters share a type, such as the seven tile counts or the four booleans
		 * at the end, so swapping two of them still compiles and silently misassigns. GetViewState
		 * takes an array of these as its out-parameter.
		 */
		public EngineState(double cameraLatitude, double cameraLongitude,
				float cameraHeading, float cameraHeight,
				float cameraFieldOfView, float cameraDeclination,
				double carLatitude, double carLongitude, float carHeading,
				float zoomLevel, int dataZoomLevel, int interactionMode,
				int renderMode, boolean isAnimating, int tilesOnScreen,
				int tilesWithEdgesLoaded, int tilesWithPolygonsLoaded,
				int tilesWithTextLoaded, int tilesWithAnnotationsLoaded,
				int tilesWithLandmarksLoaded, int tilesWithTrafficLoaded,
				long totalGPUFootprint, long totalGPUTexturetFootprint,
				long totalGPUVboFootprint, boolean updated,
				boolean optimalTileSetLoaded, boolean sceneComplete,
				boolean trafficComplete) {
			this.cameraLatitude = cameraLatitude;
			this.cameraLongitude = cameraLongitude;
			this.cameraHeading = cameraHeading;
			this.cameraHeight = cameraHeight;
			this.cameraFieldOfView = cameraFieldOfView;
			this.cameraDeclination = cameraDeclination;
			this.carLatitude = carLatitude;
			this.carLongitude = carLongitude;
			this.carHeading = carHeading;
			this.zoomLevel = zoomLevel;
			this.dataZoomLevel = dataZoomLevel;
			this.interactionMode = interactionMode;
			this.renderMode = renderMode;
			this.isAnimating = isAnimating;
			this.tilesOnScreen = tilesOnScreen;
			this.tilesWithEdgesLoaded = tilesWithEdgesLoaded;
			this.tilesWithPolygonsLoaded = tilesWithPolygonsLoaded;
			this.tilesWithTextLoaded = tilesWithTextLoaded;
			this.tilesWithAnnotationsLoaded = tilesWithAnnotationsLoaded;
			this.tilesWithLandmarksLoaded = tilesWithLandmarksLoaded;
			this.tilesWithTrafficLoaded = tilesWithTrafficLoaded;
			// Three GPU memory totals kept as long, apart from the int tile counts above.
			this.totalGPUFootprint = totalGPUFootprint;
			this.totalGPUTextureFootprint = totalGPUTexturetFootprint;
			this.totalGPUVboFootprint = totalGPUVboFootprint;
			this.updated = updated;
			this.optimalTileSetLoaded = optimalTileSetLoaded;
			this.sceneComplete = sceneComplete;
			this.trafficComplete = trafficComplete;
		}

		public double cameraLatitude;
		public double cameraLongitude;
		public float cameraHeading;
		public float cameraHeight;
		public float cameraFieldOfView;
		public float cameraDeclination;
		public double carLatitude;
		public double carLongitude;
		public float carHeading;
		/**
		 * zoomLevel is a float, while dataZoomLevel is a whole-number int.
		 */
		public float zoomLevel;
		public int dataZoomLevel;
		/**
		 * Holds an eInteractionMode_ code; renderMode on the next line holds an eRenderingMode_
		 * code.
		 */
		public int interactionMode;
		public int renderMode;
		public boolean isAnimating;
		public int tilesOnScreen;
		public int tilesWithEdgesLoaded;
		public int tilesWithPolygonsLoaded;
		public int tilesWithTextLoaded;
		public int tilesWithAnnotationsLoaded;
		public int tilesWithLandmarksLoaded;
		public int tilesWithTrafficLoaded;
		public long totalGPUFootprint;
		public long totalGPUTextureFootprint;
		public long totalGPUVboFootprint;
		public boolean updated;
		public boolean optimalTileSetLoaded;
		public boolean sceneComplete;
		public boolean trafficComplete;
	}

	// -----------------------------------------------------------------------------
	public static class Point2f {
		/**
		 * Float screen position. HandleMultiTouchEvent takes two of these, one per finger.
		 */
		public Point2f(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float x;
		public float y;
	}

	// -----------------------------------------------------------------------------
	public static class Point2d {
		/**
		 * Double-precision point. WorldToViewport takes one as an out-parameter and writes the
		 * screen position into its fields.
		 */
		public Point2d(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double x;
		public double y;
	}

	// -----------------------------------------------------------------------------
	public static class LatLonHeight {
		/**
		 * Used both as input (SetVehiclePosition, WorldToViewport) and as an out-parameter that
		 * GetLatLon fills. The argument order is latitude, longitude, then height.
		 */
		public LatLonHeight(double latitudeDegree, double longitudeDegree,
				double heightMeter) {
			degreeLatitude = latitudeDegree;
			degreeLongitude = longitudeDegree;
			meterHeight = heightMeter;
		}

		public double degreeLatitude;
		public double degreeLongitude;
		public double meterHeight;
	}

	// -----------------------------------------------------------------------------
	public static class AnnotationSearchResult {
		/**
		 * Base of the objects attached to search results. Its id field has package access and no
		 * getter, so code outside this package cannot read it.
		 */
		public static class IPickable {
			public IPickable(long id) {
				this.id = id;
			}

			long id;
		}

		public static class LatLonPickable extends IPickable {
			public LatLonPickable(double latitude, double longitude) {
				// The two-argument form always uses id 0.
				super(0);
				this.latitude = latitude;
				this.longitude = longitude;
			}

			public LatLonPickable(double latitude, double longitude, long id) {
				super(id);
				this.latitude = latitude;
				this.longitude = longitude;
			};

			public double latitude, longitude;
		};

		public static class TrafficPickable extends IPickable {
			/**
			 * Severity runs from 1 for severe to 3 for minor, so a lower number means a worse
			 * incident.
			 */
			public static final int SEVERITY_SEVERE = 1;
			public static final int SEVERITY_MAJOR = 2;
			public static final int SEVERITY_MINOR = 3;

			/**
			 * Incident type codes for incidentType, from 1 to 8.
			 */
			public static final int TYPE_ACCIDENT = 1;
			public static final int TYPE_CONGESTION = 2;
			public static final int TYPE_CONSTRUCTION = 3;
			public static final int TYPE_DISABLED_CAR = 4;
			public static final int TYPE_EVENT = 5;
			public static final int TYPE_MISC = 6;
			public static final int TYPE_TRAFFIC_CAMERA = 7;
			public static final int TYPE_SPEED_TRAP = 8;

			public TrafficPickable(int severity, boolean laneClosure,
					int trafficType, String firstCrossStreet, String incidentText) {
				// This shorter form passes id 0 and never sets secondCrossStreet, which stays
				// null.
				super(0);
				this.severity = severity;
				laneClosed = laneClosure;
				incidentType = trafficType;
				this.firstCrossStreet = firstCrossStreet;
				message = incidentText;
			}

			public TrafficPickable(int severity, boolean laneClosure,
					int trafficType, String firstCrossStreet,
					String secondCrossStreet, String incidentText, long id) {
				// The full form also records a second cross street and the given id.
				super(id);
				this.severity = severity;
				laneClosed = laneClosure;
				incidentType = trafficType;
				this.firstCrossStreet = firstCrossStreet;
				this.secondCrossStreet = secondCrossStreet;
				message = incidentText;
			}

			public int severity;
			/**
			 * laneClosed has package access, unlike the public fields around it.
			 */
			boolean laneClosed;
			public int incidentType;
			public String firstCrossStreet;
			public String secondCrossStreet;
			public String message;
		};

		/**
		 * GetNearest returns these. The on-screen distance argument is stored in distance and the
		 * eye distance in eye_distance.
		 */
		public AnnotationSearchResult(float distanceOnScreenPixels,
				float distanceInEye, float insideX, float insideY,
				float insideXtexture, float insideYtexture, int layer,
				long annotationId, IPickable pickable) {
			distance = distanceOnScreenPixels;
			eye_distance = distanceInEye;
			this.insideX = insideX;
			this.insideY = insideY;
			this.insideXtexture = insideXtexture;
			this.insideYtexture = insideYtexture;
			this.layer = layer;
			this.annotationId = annotationId;
			this.pickable = pickable;
		}

		/**
		 * layer holds an eTnMapLayer_ id, and annotationId identifies the annotation that was hit.
		 */
		public int layer;
		public long annotationId;
		public float distance;
		/** distance in total eye distance for ordered transparent rendering */
		public float eye_distance;
		/** relative position of touch inside pickable */
		public float insideX, insideY;
		/**
		 * Touch position inside the hit item, in texture space, next to insideX and insideY.
		 */
		public float insideXtexture, insideYtexture;
		public IPickable pickable;

	}

	// -----------------------------------------------------------------------------
	public static class PickableParamPair {
		/**
		 * UpdateAnnotation takes an array of these, pairing a pickable id with the params to
		 * apply.
		 */
		public long pickableId;
		public TnMapAnnotationParams param;
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public static String GetVersionNumber() {
		// Returns a fixed string from Java without asking the native library. Because this is a
		// static method call, it still triggers the class initializer and so loads the library.
		return "2.5.1";
	}

	/** Constructor - Destructor. */
	public static native GLEngineJNI CreateMapEngine(long support,
			String resourcePath, String configPath);

	/**
	 * Static, and takes the engine object returned by CreateMapEngine.
	 */
	public static native void DestroyMapEngine(GLEngineJNI glEngineJNI);

	/**
	 * Static, so it can be called before any engine exists. It returns a config handle as a long.
	 */
	public static native long GetDefaultEngineConfig();

	/**
	 * Loads a config from a file path. The overload below takes the config as an in-memory byte
	 * array instead.
	 */
	public static native boolean AddEngineConfig(long engineHandle,
			String configPath);

	public static native boolean AddEngineConfig(long engineHandle,
			byte[] inBuf);

	public native TnMapClientSupportJNI GetClientSupport();

	/** Supported topics can be retrieved via GetLogTopics. */
	public static native void SetTopicLevel(String topic, int level);

	/** Supported topics can be retrieved via GetLogTopics. */
	public static native void SetAllTopicLevels(int level);

	/**
	 * Instance forms of the config calls, pairing with GetDefaultConfig below.
	 */
	public native boolean AddConfig(long configHandle, String configPath);

	public native boolean AddConfig(long configHandle, byte[] inBuf);

	public native long GetDefaultConfig();

	/** Returns array of loggable topics. */
	public static native String[] GetLogTopics();

	public native void SetGPSAccuracyAnimation(boolean enable,
			double blendSpeed);

	/**
	 * Takes an eTerrainGridResolution_ index from 0 to 3, not a grid size such as 64.
	 */
	public native void SetTerrainGridResolution(int gridType);

	/**
	 * Simple form: a float heading and an int speed. The overload two members below also takes a
	 * height, a CCW heading and the previous and next points.
	 */
	public native void SetVehiclePosition(double latitudeDegree,
			double longitudeDegree, float heading, int speed);

	public native void SetRoutePositionAheadOfVehicle(String pathName,
			int segmentId, int vertexId, int distance);

	/**
	 * The LatLonHeight arguments are read as inputs here.
	 */
	public native void SetVehiclePosition(LatLonHeight point,
			double headingCCW, int speed, LatLonHeight lastPoint,
			LatLonHeight nextPoint);

	public native void SetVehicleRangeRadius(double zoomedOutRadiusInM,
			double zoomedInRadiusInM);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void Notify(long engineHandle, int event);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void Build(); // GLEngine::Build

	/**
	 * Build, Render, Update and the combined calls each come in a no-argument form and a form
	 * scoped to one view id.
	 */
	public native void Build(long viewId);

	public native void Render(); // GLEngine::Render

	public native void Render(long viewId);

	/**
	 * Takes the elapsed time in seconds as a float.
	 */
	public native void Update(float elapsedInRenderSeconds); // GLEngine::Update

	public native void Update(long viewId, float elapsedInRenderSeconds);

	public native void UpdateAndRender(float elapsedInRenderSeconds); // equivalent
																		// to
																		// Update
																		// then
																		// Render

	public native void UpdateAndRender(long viewId,
			float elapsedInRenderSeconds);

	public native void UpdateAndRenderAndBuild(float elapsedInRenderSeconds); // equivalent
																				// to
																				// Update
																				// then
																				// Render
																				// then
																				// Build

	public native void UpdateAndRenderAndBuild(long viewId,
			float elapsedInRenderSeconds);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native long CreateRenderBufferObject(int width, int height);

	/**
	 * Takes a handle returned by CreateRenderBufferObject. GetRenderBufferObjectStatus reports
	 * which eRBOStatus_ state that handle is in.
	 */
	public native boolean BindRenderBufferObject(long rbo);

	public native boolean UnBindRenderBufferObject(long rbo);

	/**
	 * Returns one of the eRBOStatus_ codes, 0 to 5.
	 */
	public native int GetRenderBufferObjectStatus(long rbo);

	public native boolean DeleteRenderBufferObject(long rbo);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void ReloadRoute(long viewId, String pathName);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void SetOrientation(long viewId, int orientation);

	/**
	 * Returns one of the eOrientation_ codes.
	 */
	public native int GetOrientation(long viewId);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native int GetInteractionMode(long viewId);

	/**
	 * This specifies how continuous touch events (drags) are translated to
	 * actions in the 3D scene (zoom, pan, look around, etc).
	 */
	public native boolean SetInteractionMode(long viewId, int interaction_mode);

	/** Chooses the types of multi-touch scene interaction. */
	public native boolean SetMultiTouchMode(long viewId, int multitouch_mode);

	/**
	 * Returns one of the eMultiTouchMode_ values.
	 */
	public native int GetMultiTouchMode(long viewId);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	/** Gets lat/lon from point on screen */
	public native boolean GetLatLon(long viewId, int screenX, int screenY,
			LatLonHeight llh);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native long CreateView(long context, int left, int upper, int width,
			int height, float nearPlane, float farPlane,
			double homeCameraLatitudeDegree, double homeCameraLongitudeDegree);

	/**
	 * Same as the overload above with a leading field-of-view argument. The long it returns is a
	 * view handle.
	 */
	public native long CreateView(long context, float fov, int left, int upper,
			int width, int height, float nearPlane, float farPlane,
			double homeCameraLatitudeDegree, double homeCameraLongitudeDegree);

	public native boolean DeleteView(long viewId);

	public native boolean EnableView(long viewId); // GLEngine::EnableView

	public native boolean DisableView(long viewId);

	public native boolean ResizeView(long viewId, int left, int upper,
			int width, int height);

	/**
	 * This overload also replaces the near and far clip planes, which the overload above leaves as
	 * they are.
	 */
	public native boolean ResizeView(long viewId, int left, int upper,
			int width, int height, float nearPlane, float farPlane);

	/**
	 * Returns an eRenderingMode_ code.
	 */
	public native int GetRenderingMode(long viewId);

	public native boolean SetRenderingMode(long viewId, int rendering_mode);

	/**
	 * Turn arrows are addressed either by an order id or by a route path name plus a turn id.
	 */
	public native boolean DisableAllTurnArrows(long viewId);

	public native boolean EnableTurnArrow(long viewId, int orderId);

	public native boolean EnableTurnArrow(long viewId, String pathName,
			int turnId);

	public native boolean DisableTurnArrow(long viewId, int orderId);

	public native boolean DisableTurnArrow(long viewId, String pathName,
			int turnId);

	public native boolean LookAt(long viewId, double latitudeDegree,
			double longitudeDegree, float height);

	/** Same as the full CalcRegion with fitViewMode off. */
	public boolean CalcRegion(long viewId, double minLatDegree,
			double minLonDegree, double maxLatDegree, double maxLonDegree,
			int left, int top, int width, int height,
			float[] zoomLevelOutOwner, double[] latitudeOut,
			double[] longitudeOut) {
		// Java passes primitives by value, so the zoom level and center come back through these
		// arrays. The caller allocates them and reads them after the call.
		return CalcRegion(viewId, minLatDegree, minLonDegree, maxLatDegree,
				maxLonDegree, left, top, width, height, zoomLevelOutOwner,
				latitudeOut, longitudeOut, false);
	}

	public native boolean CalcRegion(long viewId, double minLatDegree,
			double minLonDegree, double maxLatDegree, double maxLonDegree,
			int left, int top, int width, int height,
			float[] zoomLevelOutOwner, double[] latitudeOut,
			double[] longitudeOut, boolean fitViewMode);

	/**
	 * Takes the same region and screen-rectangle arguments as CalcRegion but has no out arrays.
	 */
	public native boolean ShowRegion(long viewId, double minLatDegree,
			double minLonDegree, double maxLatDegree, double maxLonDegree,
			int left, int top, int width, int height);

	/**
	 * Takes route path names instead of a latitude and longitude box.
	 */
	public native boolean ShowRegionForRoutes(long viewId, String[] pathNames,
			int left, int top, int width, int height);

	/**
	 * The argument is named a delta, a change to the zoom level.
	 */
	public native boolean SetZoomLevel(long viewId, float zoomLevelDelta);

	/**
	 * This overload also takes a screen point and writes a latitude and longitude into the
	 * caller's arrays.
	 */
	public native boolean SetZoomLevel(long viewId, float zoomLevelDelta,
			int left, int top, double[] latitudeOut, double[] longitudeOut);

	/**
	 * Takes a duration in seconds.
	 */
	public native boolean SetTransitionTime(long viewId, float seconds);

	public native float GetZoomLevel(long viewId);

	/**
	 * Fills the caller's array with EngineState objects, using the same out-array pattern as
	 * CalcRegion.
	 */
	public native boolean GetViewState(long viewId, EngineState[] state);

	/**
	 * event takes one of the eTouchEvent_ codes. The timestamp is in milliseconds.
	 */
	public native boolean HandleTouchEvent(long viewId, long timeStampMS,
			int event, int touchX, int touchY, float pressure);

	/**
	 * Both finger positions are sent as Point2f objects.
	 */
	public native boolean HandleMultiTouchEvent(long viewId, long timeStampMS,
			int event, Point2f pos1, Point2f pos2);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public native boolean SetStringList(long viewId, int parameter_id,
			String[] string_list);

	/**
	 * parameter_id is an eParameterDouble_ index, and the value is written into the caller's
	 * array.
	 */
	public native boolean GetDouble(long viewId, int parameter_id,
			double[] valueOut);

	/**
	 * parameter_id is an eParameterBool_ index, and the value is written into the caller's boolean
	 * array.
	 */
	public native boolean GetBool(long viewId, int parameter_id,
			boolean[] valueOut);

	/**
	 * Returns the per-zoom values of a double parameter as ZoomValuePair objects.
	 */
	public native ZoomValuePair[] GetDoubleArray(long viewId, int parameter_id);

	/**
	 * The result is a byte array, so it comes back through an array of arrays.
	 */
	public native boolean GetBinary(long viewId, int parameter_id,
			byte[][] value);

	/**
	 * Scalar setters take the index constants above, and the bool and double indexes do not
	 * overlap in meaning.
	 */
	public native boolean SetDouble(long viewId, int parameter_id, double value);

	public native boolean SetDoubleArray(long viewId, int parameter_id,
			ZoomValuePair[] value);

	public native boolean SetBool(long viewId, int parameter_id, boolean value);

	/**
	 * parameter_id is an eParameterBinary_ index.
	 */
	public native boolean SetBinary(long viewId, int parameter_id, byte[] value);

	public native int GetBaseTileSize();

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	/** Gets the annotations nearest to a screen point */
	public native AnnotationSearchResult[] GetNearest(long viewId,
			int pixelX, int pixelY, float pixelRadius);

	/**
	 * Bloom and Shrivel take lists of segment ids as long arrays; Bloom also takes a time.
	 */
	public native boolean Bloom(long viewId, long[] segmentList, float time);

	public native boolean Shrivel(long viewId, long[] segmentList);

	/**
	 * These four take only a view id. The overloads further down that also take a pin name a
	 * single annotation.
	 */
	public native boolean DisableAnnotation(long viewId);

	public native boolean EnableAnnotation(long viewId);

	public native boolean HideAnnotation(long viewId);

	public native boolean UnhideAnnotation(long viewId);

	/**
	 * Smooth zoom has separate in and out starts and a single EndSmoothZoom.
	 */
	public native boolean BeginSmoothZoomIn(long viewId);

	public native boolean BeginSmoothZoomOut(long viewId);

	public native boolean EndSmoothZoom(long viewId);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void ClearAnnotationLayer(long viewId, long annotationId);

	/**
	 * The name matches what TnMapAnnotationParams.SetImmunityGroupName stores.
	 */
	public native boolean DisableAnnotationByGroup(long viewId,
			String immunityGroupName);

	public native boolean EnableAnnotationByGroup(long viewId,
			String immunityGroupName);

	/**
	 * layer takes an eTnMapLayer_ id.
	 */
	public native boolean DisableAnnotationLayer(long viewId, int layer);

	public native boolean EnableAnnotationLayer(long viewId, int layer);

	/**
	 * rasterType takes an eRasterEnable_ value.
	 */
	public native void EnableRasterType(long viewId, int rasterType);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native boolean EnableRoute(long viewId, String pathName);

	public native boolean DisableRoute(long viewId, String pathName);

	public native boolean EnableAllRoutes(long viewId);

	public native boolean DiableAllRoutes(long viewId);

	/** reorder the display priority of routes */
	public native boolean ReorderRoutes(long viewId, String[] RouteNames);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native void PanAlongRoute(long viewId, String pathName);

	/** Highlights a route with the default highlight method. */
	public boolean HighlightRoute(long viewId, String pathName) {
		// Passes method 0, which is eHighlightMethod_Desaturate.
		return HighlightRoute(viewId, pathName, 0);
	}

	public native boolean HighlightRoute(long viewId, String pathName, int method);

	public native boolean UnhighlightRoute(long viewId);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native boolean RequestTileAnnotations(long viewId, int layer);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native TnBitmap GetBitmapSnapshot(int screenX, int screenY,
			int screenWidth, int screenHeight);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native long AddAnnotationGraphic(String graphic_name);

	/**
	 * Loads the graphic from a byte buffer plus its length, instead of by name.
	 */
	public native long AddAnnotationGraphic(byte[] data, int data_length,
			int border_radius);

	// ----------------------------------------------------------------------------------------------------------
	/**
	 * If can't determine the format of the image, call this method together
	 * with param ETnColorFormat
	 */
	public native long AddAnnotationGraphic(byte[] data, int data_length,
			int border_radius, int eTnColorFormat);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native String AddShapeModel(long viewId, String model_name);

	/**
	 * Takes the same model name string that AddShapeModel takes.
	 */
	public native boolean RemoveShapeModel(long viewId, String model_name);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native long AddModelAnnotation(long viewId, int layerId,
			long modeId, double latitudeDegree, double longitudeDegree,
			double heightMeter, long segmentId);

	// ----------------------------------------------------------------------------------------------------------
	public native long AddModel(String model_name);

	// ----------------------------------------------------------------------------------------------------------
	public native long AddModel(byte[] data, int data_length);

	// ----------------------------------------------------------------------------------------------------------
	public native long AddModelInstance(long viewId, long model_id);

	// ----------------------------------------------------------------------------------------------------------
	public native long AddModelAnnotation(long viewId, int layerId,
			long modeId, double latitudeDegree, double longitudeDegree,
			double heightMeter);

	/**
	 * Takes a model id as a long, like those returned by AddModel.
	 */
	public native boolean RemoveModel(long model_id);

	public native boolean RemoveModelInstance(long viewId, long instance_id);

	/**
	 * Applies each pair's params to the annotation identified by its pickable id.
	 */
	public native boolean UpdateAnnotation(long viewId,
			PickableParamPair[] pairs);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	/** Creates an annotation without graphic and pickable. */
	public long CreateAnnotation(long viewId, TnMapAnnotationParams params) {
		// Passes 0L for both the graphic id and the pickable id. So 0 is the value this class uses
		// to mean no graphic and no pickable.
		return CreateAnnotation(viewId, params, 0L, 0L);
	}

	public native long CreateAnnotation(long viewId,
			TnMapAnnotationParams params, long graphic_id, long pickable_id);

	public native boolean DisableAnnotation(long viewId, long pin);

	public native boolean EnableAnnotation(long viewId, long pin);

	public native boolean HideAnnotation(long viewId, long pin);

	public native boolean UnhideAnnotation(long viewId, long pin);

	/** Sets the location at height 0. */
	public void SetAnnotationLocation(long pin, double latitudeDegree,
			double longitudeDegree) {
		// Unlike most annotation calls, both overloads take only the pin and no view id.
		SetAnnotationLocation(pin, latitudeDegree, longitudeDegree, 0.0);
	}

	public native void SetAnnotationLocation(long pin, double latitudeDegree,
			double longitudeDegree, double heightMeter);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	/** Remove annotation or annotation hierarchy (pin) */
	public native boolean RemoveAnnotation(long viewId, long pin);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	public native boolean RemoveAnnotationGraphic(long graphic_id);

	// add Billboard without pickable
	public long CreateBillboard(long viewId, TnMapBillboardParams params) {
		// Passes 0L as the pickable id, the same "none" value that CreateAnnotation uses.
		return CreateBillboard(viewId, params, 0L);
	}

	// add Billboard
	public native long CreateBillboard(long viewId,
			TnMapBillboardParams params, long pickable_id);

	// -----------------------------------------------------------------------------
	public native boolean Reposition2DAnnotation(long viewId, int ref_x,
			int ref_y, int tip_x, int tip_y);

	/**
	 * The Point2d argument is filled in with the screen position of the given LatLonHeight.
	 */
	public native boolean WorldToViewport(long viewId, LatLonHeight llh,
			Point2d screen);

	// -----------------------------------------------------------------------------
	/** Get default params for annotation type 0. */
	public TnMapAnnotationParams GetDefaultAnnotationParams(long viewId,
			String billboard_control_file) {
		// Type 0 is ANNOTATION_FIXED.
		return GetDefaultAnnotationParams(viewId, billboard_control_file, 0);
	}

	/** Get default or customized params. */
	public native TnMapAnnotationParams GetDefaultAnnotationParams(long viewId,
			String billboard_control_file, int annotationType);

	/** Get default or customized params. */
	public native TnMapBillboardParams GetDefaultBillboardParams(long viewId,
			String billboard_control_file);

	/** Get default or customized params. */
	public native TnMapArrowParams GetDefaultArrowParams(long viewId,
			String arrow_control_file);

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/** For 3D model transparent */
	public native boolean SetModelAlphaValue(long viewId, int alphaValue);

}
