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
	public short lightAmbient;
	public short lightContrast;

	public ModelData() {
	}

	/**
	 * Joins the first count parts into one model; null parts are skipped.
	 */
	public ModelData(ModelData[] parts, int count) {
		for (int i = 0; i < count; i++) {
			if (parts[i] != null) {
				vertexCount += parts[i].vertexCount;
				faceCount += parts[i].faceCount;
			}
		}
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
			for (int face = 0; face < part.faceCount; face++) {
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
	 * vertex positions, the face colours, and the face index arrays.
	 */
	public ModelData(ModelData source, boolean shareVertices, boolean shareColours, boolean shareFaces) {
		vertexCount = source.vertexCount;
		faceCount = source.faceCount;
		lightAmbient = source.lightAmbient;
		lightContrast = source.lightContrast;
		if (shareVertices) {
			vertexX = source.vertexX;
			vertexY = source.vertexY;
			vertexZ = source.vertexZ;
		} else {
			vertexX = source.vertexX.clone();
			vertexY = source.vertexY.clone();
			vertexZ = source.vertexZ.clone();
		}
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

	public static ModelData loadModel(Archive archive, int modelId, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * A copy whose vertex positions can be changed without touching this model.
	 */
	public ModelData copy() {
		return new ModelData(this, false, true, true);
	}

	public Model light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
		throw new UnsupportedOperationException("not written");
	}

	public void calculateNormals() {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * Drawn in the scene as the model lit with the stored light values.
	 */
	@Override
	public Model getChild(int i) {
		return light(lightAmbient, lightContrast, -50, -10, -50);
	}

	/**
	 * Offsets each vertex height by the bilinear interpolation of the four corner heights, as
	 * Model.warpCopy does. With copy, the result gets its own vertexY and this model is left as
	 * it is.
	 */
	public ModelData fitToTerrain(int heightA, int heightB, int heightC, int heightD, boolean copy) {
		if (heightA == heightB && heightA == heightC && heightA == heightD)
			return this;
		ModelData model = copy ? new ModelData(this, true, true, true) : this;
		if (copy)
			model.vertexY = new int[vertexCount];
		int averageHeight = (heightA + heightB + heightC + heightD) / 4;
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			int x = vertexX[vertex];
			int z = vertexZ[vertex];
			int heightAB = heightA + (heightB - heightA) * (x + 64) / 128;
			int heightDC = heightD + (heightC - heightD) * (x + 64) / 128;
			int height = heightAB + (heightDC - heightAB) * (z + 64) / 128;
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
			int z = vertexZ[vertex];
			vertexZ[vertex] = vertexX[vertex];
			vertexX[vertex] = -z;
		}
	}

	public void recolor(short from, short to) {
		for (int face = 0; face < faceCount; face++) {
			if (faceColour[face] == from)
				faceColour[face] = to;
		}
	}

	/**
	 * 128 means unchanged on that axis.
	 */
	public void scale(int scaleX, int scaleY, int scaleZ) {
		for (int vertex = 0; vertex < vertexCount; vertex++) {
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
