/*
 * Codes for the image cross-reference formats that XrefReader.read accepts.
 */
package dbload;

/** The kinds of image cross-reference file, as ImportPage numbers them. */
public interface XrefConstants {

	int IPRO = 1;
	int DOCULEX = 2;
	int OPTICON = 3;
	int SUMMATION = 4;

}
