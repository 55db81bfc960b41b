#!/usr/bin/env python3
"""Writes src/main/assets/dict/main_en, the small English main dictionary shipped with the
keyboard, in the WordTable ("KDIC") format, from en_words.txt (one word a line, most frequent
first). Frequencies fall from 250 at the top of the list to 10 at its end. Run once from this
folder: python3 make_main_en.py"""
import struct

def utf(s):
    data = s.encode("utf-8")
    return struct.pack(">H", len(data)) + data

words = [w.strip() for w in open("en_words.txt", encoding="utf-8") if w.strip()]
out = struct.pack(">IhH", 0x4B444943, 1, 1) + utf("dictionary") + utf("main:en")
out += struct.pack(">i", len(words))
for rank, word in enumerate(words):
    frequency = 250 - rank * 240 // len(words)
    out += utf(word) + struct.pack(">BB", 0, frequency)
open("../../src/main/assets/dict/main_en", "wb").write(out)
