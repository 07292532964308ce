/**
 * A model as decoded, before lighting: vertices and triangles with one 16-bit HSL colour per
 * face. light builds the drawable Model. An unlit ModelData can also be placed in the scene
 * with lightAmbient and lightContrast stored on it; it is lit when drawn.
 */
public class ModelData extends Renderable {
	public int vertexCount;
	public int[] vertexX;
	public int[] vertexY;
	public int[] vertexZ;
	public int faceCount;
	public int[] faceA;
	public int[] faceB;
	public int[] faceC;
	public short[] faceColour;
	/** Each vertex's label, the group a frame's skeleton transforms move (light makes Model.labelGroups of them); null for none. */
	public int[] vertexLabel;
	public short lightAmbient;
	public short lightContrast;
	/** Each vertex's normal, 256 long, from calculateNormals; null until then. */
	public int[] vertexNormalX;
	public int[] vertexNormalY;
	public int[] vertexNormalZ;

	public ModelData() {
	}

	/**
	 * Joins the first count parts into one model; null parts are skipped. Each part keeps its
	 * vertex labels; the vertices of a part without them get label 0 when another part has them.
	 */
	public ModelData(ModelData[] parts, int count) {
		// Labels are kept for all parts as soon as one part has them.
		boolean labelled = false;
		for (int i = 0; i < count; i++) {
			if (parts[i] != null) {
				vertexCount += parts[i].vertexCount;
				faceCount += parts[i].faceCount;
				labelled |= parts[i].vertexLabel != null;
			}
		}
		// A new int array is zeroed, so the vertices of unlabelled parts get label 0.
		if (labelled)
			vertexLabel = new int[vertexCount];
		vertexX = new int[vertexCount];
		vertexY = new int[vertexCount];
		vertexZ = new int[vertexCount];
		faceA = new int[faceCount];
		faceB = new int[faceCount];
		faceC = new int[faceCount];
		faceColour = new short[faceCount];
		int vertexBase = 0;
		int faceBase = 0;
		for (int i = 0; i < count; i++) {
			ModelData part = parts[i];
			if (part == null)
				continue;
			System.arraycopy(part.vertexX, 0, vertexX, vertexBase, part.vertexCount);
			System.arraycopy(part.vertexY, 0, vertexY, vertexBase, part.vertexCount);
			System.arraycopy(part.vertexZ, 0, vertexZ, vertexBase, part.vertexCount);
			if (part.vertexLabel != null)
				System.arraycopy(part.vertexLabel, 0, vertexLabel, vertexBase, part.vertexCount);
			for (int face = 0; face < part.faceCount; face++) {
				// Indices move past earlier parts: after a 10-vertex part, this part's index 0
				// becomes 10.
				faceA[faceBase + face] = part.faceA[face] + vertexBase;
				faceB[faceBase + face] = part.faceB[face] + vertexBase;
				faceC[faceBase + face] = part.faceC[face] + vertexBase;
				faceColour[faceBase + face] = part.faceColour[face];
			}
			vertexBase += part.vertexCount;
			faceBase += part.faceCount;
		}
	}

	/**
	 * A copy of source. Each flag set shares that part with source instead of copying it: the
	 * vertex positions, the face colours, and the face index arrays. Normals already worked out
	 * are shared, so a copy of a model kept unlit is lit with them, and so are the vertex labels,
	 * which nothing changes.
	 */
	public ModelData(ModelData source, boolean shareVertices, boolean shareColours, boolean shareFaces) {
		vertexCount = source.vertexCount;
		faceCount = source.faceCount;
		lightAmbient = source.lightAmbient;
		lightContrast = source.lightContrast;
		vertexNormalX = source.vertexNormalX;
		vertexNormalY = source.vertexNormalY;
		vertexNormalZ = source.vertexNormalZ;
		vertexLabel = source.vertexLabel;
		if (shareVertices) {
			vertexX = source.vertexX;
			vertexY = source.vertexY;
			vertexZ = source.vertexZ;
		} else {
			vertexX = source.vertexX.clone();
			vertexY = source.vertexY.clone();
			vertexZ = source.vertexZ.clone();
		}
		// With shareColours, recolor on the copy changes source too; shared vertices and faces
		// behave the same way.
		faceColour = shareColours ? source.faceColour : source.faceColour.clone();
		if (shareFaces) {
			faceA = source.faceA;
			faceB = source.faceB;
			faceC = source.faceC;
		} else {
			faceA = source.faceA.clone();
			faceB = source.faceB.clone();
			faceC = source.faceC.clone();
		}
	}

	/**
	 * The model stored as file 0 of group modelId in archive, decoded afresh on each call (callers
	 * change what they get), or null while that file is not here. The stored form, big-endian:
	 * u16 vertex count, u16 face count; per vertex s16 x, y, z (y grows downwards); per face u16
	 * vertex indices a, b, c, wound as Model draws them (anticlockwise as seen), and u16 colour
	 * (HSL: hue bits 10-15, saturation 7-9, lightness 0-6); then, in a model an animation moves
	 * (while bytes remain), per vertex u8 its label (vertexLabel).
	 */
	public static ModelData loadModel(Archive archive, int modelId, int guard) {
		byte[] data = archive.getFile(5, modelId, 0);
		if (data == null)
			return null;
		Buffer buffer = new Buffer(data);
		ModelData model = new ModelData();
		// Counts are unsigned 16-bit, so there are at most 65535 vertices and faces.
		model.vertexCount = buffer.readUnsignedShort(-4853);
		model.faceCount = buffer.readUnsignedShort(-4853);
		model.vertexX = new int[model.vertexCount];
		model.vertexY = new int[model.vertexCount];
		model.vertexZ = new int[model.vertexCount];
		for (int vertex = 0; vertex < model.vertexCount; vertex++) {
			model.vertexX[vertex] = buffer.readShort(-4853);
			model.vertexY[vertex] = buffer.readShort(-4853);
			model.vertexZ[vertex] = buffer.readShort(-4853);
		}
		model.faceA = new int[model.faceCount];
		model.faceB = new int[model.faceCount];
		model.faceC = new int[model.faceCount];
		model.faceColour = new short[model.faceCount];
		for (int face = 0; face < model.faceCount; face++) {
			model.faceA[face] = buffer.readUnsignedShort(-4853);
			model.faceB[face] = buffer.readUnsignedShort(-4853);
			model.faceC[face] = buffer.readUnsignedShort(-4853);
			// Colours above 32767 turn negative as a short; light masks them back with 0xffff.
			model.faceColour[face] = (short) buffer.readUnsignedShort(-4853);
		}
		// Labels are present only when bytes remain after the faces; without them vertexLabel
		// stays null.
		if (buffer.position < data.length) {
			model.vertexLabel = new int[model.vertexCount];
			for (int vertex = 0; vertex < model.vertexCount; vertex++)
				model.vertexLabel[vertex] = buffer.readUByte((byte) -50);
		}
		return model;
	}

	/** These models of the model archive joined; null for none, or while one of them is not here. */
	public static ModelData loadModels(int[] modelIds) {
		if (modelIds == null)
			return null;
		ModelData[] parts = new ModelData[modelIds.length];
		for (int part = 0; part < parts.length; part++) {
			// A missing part ends the load, so a partial join is never returned.
			parts[part] = loadModel(ModelStore.modelArchive, modelIds[part], 0);
			if (parts[part] == null)
				return null;
		}
		return new ModelData(parts, parts.length);
	}

	/**
	 * A copy whose vertex positions can be changed without touching this model.
	 */
	public ModelData copy() {
		// Colours and faces are shared: recolor or mirror on the copy also changes this model.
		return new ModelData(this, false, true, true);
	}

	/**
	 * The drawable model, every face Gouraud shaded. A corner's light is worked out as
	 * IntLookupTable.buildLandscape lights the terrain: ambient + (light . normal) / (|light| *
	 * contrast >> 8), with the vertex normal 256 long and the light vector pointing towards the
	 * light; it scales the face colour's lightness out of 128 (ColourMath.paletteIndex). The
	 * vertex positions are copied, so the model can be moved or animated without changing this
	 * one; the face indices are shared. The vertices of a label make its group of
	 * Model.labelGroups (labelGroups[label] lists them), which a frame's transforms move.
	 */
	public Model light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
		if (vertexNormalX == null)
			calculateNormals();
		// With the stored-light direction (-50, -10, -50), sqrt(5100) truncates to 71; contrast
		// 768 gives 71 * 768 >> 8 = 213.
		int divisor = (int) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ) * contrast >> 8;
		int[] vertexLight = new int[vertexCount];
		// With those values, a normal facing the light adds about 18282 / 213 = 85 to ambient, and
		// one facing away subtracts as much.
		for (int vertex = 0; vertex < vertexCount; vertex++)
			vertexLight[vertex] = ambient + (lightX * vertexNormalX[vertex] + lightY * vertexNormalY[vertex] + lightZ * vertexNormalZ[vertex]) / divisor;
		Model model = new Model();
		model.vertexCount = vertexCount;
		model.vertexX = vertexX.clone();
		model.vertexY = vertexY.clone();
		model.vertexZ = vertexZ.clone();
		model.faceCount = faceCount;
		model.faceA = faceA;
		model.faceB = faceB;
		model.faceC = faceC;
		model.faceColorA = new int[faceCount];
		model.faceColorB = new int[faceCount];
		model.faceColorC = new int[faceCount];
		for (int face = 0; face < faceCount; face++) {
			int colour = faceColour[face] & 0xffff;
			model.faceColorA[face] = ColourMath.paletteIndex(vertexLight[faceA[face]], 0, colour);
			model.faceColorB[face] = ColourMath.paletteIndex(vertexLight[faceB[face]], 0, colour);
			model.faceColorC[face] = ColourMath.paletteIndex(vertexLight[faceC[face]], 0, colour);
		}
		if (vertexLabel != null) {
			// Labels are 0-255, so 256 counters cover them; groupCount ends as the highest label +
			// 1.
			int[] groupSizes = new int[256];
			int groupCount = 0;
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				groupSizes[vertexLabel[vertex]]++;
				groupCount = Math.max(groupCount, vertexLabel[vertex] + 1);
			}
			model.labelGroups = new int[groupCount][];
			for (int label = 0; label < groupCount; label++)
				model.labelGroups[label] = new int[groupSizes[label]];
			// Counts start again at 0 and serve as each group's fill cursor.
			groupSizes = new int[groupCount];
			for (int vertex = 0; vertex < vertexCount; vertex++)
				model.labelGroups[vertexLabel[vertex]][groupSizes[vertexLabel[vertex]]++] = vertex;
		}
		return model;
	}

	/**
	 * Works out each vertex's normal, 256 long: the mean direction of the faces around it. A
	 * face's normal is (B - A) x (C - A), which points out of the side Model draws.
	 */
	public void calculateNormals() {
		vertexNormalX = new int[vertexCount];
		vertexNormalY = new int[vertexCount];
		vertexNormalZ = new int[vertexCount];
		for (int face = 0; face < faceCount; face++) {
			int a = faceA[face];
			int b = faceB[face];
			int c = faceC[face];
			// Long keeps the cross product from overflowing: 16-bit differences reach 65535, and
			// their products pass int range.
			long abX = vertexX[b] - vertexX[a];
			long abY = vertexY[b] - vertexY[a];
			long abZ = vertexZ[b] - vertexZ[a];
			long acX = vertexX[c] - vertexX[a];
			long acY = vertexY[c] - vertexY[a];
			long acZ = vertexZ[c] - vertexZ[a];
			long normalX = abY * acZ - abZ * acY;
			long normalY = abZ * acX - abX * acZ;
			long normalZ = abX * acY - abY * acX;
			double length = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
			// A face with no area has no direction and adds nothing.
			if (length == 0)
				continue;
			for (int vertex : new int[] { a, b, c }) {
				// Each face adds a normal of length 256 whatever its size, so large and small
				// faces weigh the same.
				vertexNormalX[vertex] += (int) (normalX * 256 / length);
				vertexNormalY[vertex] += (int) (normalY * 256 / length);
				vertexNormalZ[vertex] += (int) (normalZ * 256 / length);
			}
		}
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			double length = Math.sqrt((double) vertexNormalX[vertex] * vertexNormalX[vertex] + (double) vertexNormalY[vertex] * vertexNormalY[vertex] + (double) vertexNormalZ[vertex] * vertexNormalZ[vertex]);
			if (length == 0)
				continue;
			// Scaled back to length 256; a vertex whose faces cancel out keeps a zero normal.
			vertexNormalX[vertex] = (int) (vertexNormalX[vertex] * 256 / length);
			vertexNormalY[vertex] = (int) (vertexNormalY[vertex] * 256 / length);
			vertexNormalZ[vertex] = (int) (vertexNormalZ[vertex] * 256 / length);
		}
	}

	/**
	 * Drawn in the scene as the model lit with the stored light values.
	 */
	@Override
	public Model getModel(int i) {
		return light(lightAmbient, lightContrast, -50, -10, -50);
	}

	/**
	 * Offsets each vertex height by the bilinear interpolation of the four corner heights, as
	 * Model.warpCopy does. With copy, the result gets its own vertexY and this model is left as
	 * it is.
	 */
	public ModelData fitToTerrain(int heightA, int heightB, int heightC, int heightD, boolean copy) {
		// Flat corners return this model itself even with copy set, so its vertexY is then the
		// result's.
		if (heightA == heightB && heightA == heightC && heightA == heightD)
			return this;
		// The copy shares everything but vertexY, which gets a new array.
		ModelData model = copy ? new ModelData(this, true, true, true) : this;
		if (copy)
			model.vertexY = new int[vertexCount];
		int averageHeight = (heightA + heightB + heightC + heightD) / 4;
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			int x = vertexX[vertex];
			int z = vertexZ[vertex];
			// x runs from -64 to 64 across the tile: x = -64 gives heightA and x = 64 gives
			// heightB; values beyond extrapolate.
			int heightAB = heightA + (heightB - heightA) * (x + 64) / 128;
			int heightDC = heightD + (heightC - heightD) * (x + 64) / 128;
			int height = heightAB + (heightDC - heightAB) * (z + 64) / 128;
			// Relative to the corners' mean: corners A 0, B 40, C 40, D 0 at x 64, z -64 give
			// height 40 and mean 20, so the vertex rises 20.
			model.vertexY[vertex] = vertexY[vertex] + height - averageHeight;
		}
		return model;
	}

	/**
	 * Mirrors the model in z and reverses the face winding so the faces still point outwards.
	 */
	public void mirror() {
		for (int vertex = 0; vertex < vertexCount; vertex++)
			vertexZ[vertex] = -vertexZ[vertex];
		for (int face = 0; face < faceCount; face++) {
			// Mirroring flips handedness, and swapping A and C keeps the faces drawn from outside;
			// face arrays shared with other models change for them too.
			int a = faceA[face];
			faceA[face] = faceC[face];
			faceC[face] = a;
		}
	}

	/**
	 * A quarter turn: (x, z) becomes (z, -x), as Model.rotateRight90.
	 */
	public void rotate90() {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			// (10, 0) becomes (0, -10).
			int x = vertexX[vertex];
			vertexX[vertex] = vertexZ[vertex];
			vertexZ[vertex] = -x;
		}
	}

	public void rotate180() {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			vertexX[vertex] = -vertexX[vertex];
			vertexZ[vertex] = -vertexZ[vertex];
		}
	}

	/**
	 * Three quarter turns: (x, z) becomes (-z, x).
	 */
	public void rotate270() {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			// (10, 0) becomes (0, 10).
			int z = vertexZ[vertex];
			vertexZ[vertex] = vertexX[vertex];
			vertexX[vertex] = -z;
		}
	}

	public void recolor(short from, short to) {
		for (int face = 0; face < faceCount; face++) {
			// Only faces with exactly from change; a shared colour array changes for every model
			// sharing it.
			if (faceColour[face] == from)
				faceColour[face] = to;
		}
	}

	/**
	 * 128 means unchanged on that axis.
	 */
	public void scale(int scaleX, int scaleY, int scaleZ) {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			// Truncates toward zero: 3 at scale 64 gives 1, and -3 gives -1.
			vertexX[vertex] = vertexX[vertex] * scaleX / 128;
			vertexY[vertex] = vertexY[vertex] * scaleY / 128;
			vertexZ[vertex] = vertexZ[vertex] * scaleZ / 128;
		}
	}

	public void translate(int dx, int dy, int dz) {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			vertexX[vertex] += dx;
			vertexY[vertex] += dy;
			vertexZ[vertex] += dz;
		}
	}
}
