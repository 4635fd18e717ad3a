// Stand-in for the encoders library's failure (obfuscated wb.EncodingException): a value could not
// be encoded.
package wb

class EncodingException(message: String) : RuntimeException(message)
