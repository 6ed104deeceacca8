"""Writes a public.xml that pins each compiled resource to the id the committed R.java gives it.

Usage: public_xml.py <aapt dump resources output> <committed R.java>
Only the names that both the compiled table and R.java hold are pinned; the others keep free ids.
"""
import re
import sys

dump, rjava = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public (?:final )?static (?:final )?class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

seen, out = set(), ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for line in open(dump, encoding='utf-8'):
    m = re.search(r'spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/([\w.]+):', line)
    if not m:
        continue
    kind, name = m.group(1), m.group(2)
    value = ids.get((kind, name.replace('.', '_')))
    if value is None or (kind, name) in seen:
        continue
    seen.add((kind, name))
    if kind == 'id':
        out.append('  <item type="id" name="%s"/>' % name)
    out.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
out.append('</resources>')
print('\n'.join(out))
